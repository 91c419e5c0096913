/*
 * A ValueEncoder whose kind picks the delegate. Kind 0 casts the value to String for
 * JsonDataEncoderBuilder.b, and any other kind casts it to Boolean for c.
 */
package app.encoding;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.IOException;

/**
 * Adapts a {@link JsonDataEncoderBuilder} to {@link ValueEncoder}.
 */
public final class PrimitiveEncoder implements ValueEncoder<Object> {

  public final int kind;

  public PrimitiveEncoder(int kind) {
    this.kind = kind;
  }

  @Override
  public void encode(Object o, ValueEncoderContext valueEncoderContext)
      throws IOException {
    switch (kind) {
      case 0: {
        JsonDataEncoderBuilder.b((String) o, valueEncoderContext);
        break;
      }
      default: {
        // A value of the wrong type for the kind fails with ClassCastException before any
        // delegation.
        JsonDataEncoderBuilder.c((Boolean) o, valueEncoderContext);
        break;
      }
    }
  }
}

/*
 * Bridges Firebase ObjectEncoder calls to the static JsonDataEncoderBuilder.a, passing each object
 * and its context through unchanged.
 */
package app.encoding;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.IOException;

/**
 * Adapts a {@link JsonDataEncoderBuilder} to {@link ObjectEncoder}.
 */
public final class JsonObjectEncoder implements ObjectEncoder<Object> {

  @Override
  public void encode(Object o, ObjectEncoderContext objectEncoderContext)
      throws IOException {
    JsonDataEncoderBuilder.a(o, objectEncoderContext);
  }
}

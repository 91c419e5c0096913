// Stand-in for Firebase's ValueEncoder (Firebase is not served): writes a single value into a context.
package com.google.firebase.encoders;

import java.io.IOException;

public interface ValueEncoder<T> {
    void encode(T value, ValueEncoderContext context) throws IOException;
}

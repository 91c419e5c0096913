// Stand-in for Firebase's ObjectEncoder (Firebase is not served): writes an object into a context.
package com.google.firebase.encoders;

import java.io.IOException;

public interface ObjectEncoder<T> {
    void encode(T value, ObjectEncoderContext context) throws IOException;
}

// Stand-in for Firebase's JsonDataEncoderBuilder (Firebase is not served): its default encoders for
// strings, booleans, and any other type, which it refuses.
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class JsonDataEncoderBuilder {
    public static void a(Object value, ObjectEncoderContext context) throws IOException {
        throw new IOException("No encoder for " + value.getClass().getName());
    }

    public static void b(String value, ValueEncoderContext context) throws IOException {
        context.add(value);
    }

    public static void c(Boolean value, ValueEncoderContext context) throws IOException {
        context.add(value.booleanValue());
    }
}

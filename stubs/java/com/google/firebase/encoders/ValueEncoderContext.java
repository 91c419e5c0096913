// Stand-in for Firebase's ValueEncoderContext (Firebase is not served): takes a single value.
package com.google.firebase.encoders;

import java.io.IOException;

public interface ValueEncoderContext {
    ValueEncoderContext add(String value) throws IOException;

    ValueEncoderContext add(boolean value) throws IOException;
}

// Stand-in for Firebase's ObjectEncoderContext (Firebase is not served): where an object is written.
package com.google.firebase.encoders;

public interface ObjectEncoderContext {
}

// Stand-in for Firebase's library version component (Firebase is not served): only its extractor type.
package com.google.firebase.platforminfo;

public final class LibraryVersionComponent {

    /** Reads a version fact from a value such as the Context. */
    public interface VersionExtractor<T> {
        String extract(T value);
    }
}

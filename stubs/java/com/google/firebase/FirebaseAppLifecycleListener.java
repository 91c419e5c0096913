// Stand-in for Firebase's FirebaseAppLifecycleListener (not served).
package com.google.firebase;

public interface FirebaseAppLifecycleListener {
    void onDeleted(String name, FirebaseOptions options);
}

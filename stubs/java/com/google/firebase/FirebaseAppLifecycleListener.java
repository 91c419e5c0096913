// Stand-in for Firebase's app lifecycle listener (Firebase is not served): told when an app is deleted.
package com.google.firebase;

public interface FirebaseAppLifecycleListener {
    void onDeleted(String name, FirebaseOptions options);
}

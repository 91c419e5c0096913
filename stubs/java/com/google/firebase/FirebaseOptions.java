// Stand-in for FirebaseOptions (Firebase is not served): the settings an app was made with; none are read.
package com.google.firebase;

public final class FirebaseOptions {
}

// Stand-in for Firebase's FirebaseOptions (not served): no options are read here.
package com.google.firebase;

public final class FirebaseOptions {
}

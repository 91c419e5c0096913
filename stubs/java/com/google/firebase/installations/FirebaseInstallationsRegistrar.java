// Stand-in for Firebase's FirebaseInstallationsRegistrar (Firebase is not served): each factory method gives a plain object
// standing for the component Firebase would build.
package com.google.firebase.installations;

import com.google.firebase.components.ComponentContainer;

public final class FirebaseInstallationsRegistrar {
    public static Object a(ComponentContainer container) {
        return new Object();
    }
}

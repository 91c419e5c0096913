// Stand-in for Firebase's FirebaseSessionsRegistrar (Firebase is not served): each factory method gives a plain object
// standing for the component Firebase would build.
package com.google.firebase.sessions;

import com.google.firebase.components.ComponentContainer;

public final class FirebaseSessionsRegistrar {
    public static Object d(ComponentContainer container) {
        return new Object();
    }

    public static Object a(ComponentContainer container) {
        return new Object();
    }

    public static Object e(ComponentContainer container) {
        return new Object();
    }

    public static Object b(ComponentContainer container) {
        return new Object();
    }

    public static Object c(ComponentContainer container) {
        return new Object();
    }

    public static Object f(ComponentContainer container) {
        return new Object();
    }
}

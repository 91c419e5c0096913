// Stand-in for Firebase's ExecutorsRegistrar (Firebase is not served): each factory method gives a plain object
// standing for the component Firebase would build.
package com.google.firebase.concurrent;

import com.google.firebase.components.ComponentContainer;

public final class ExecutorsRegistrar {
    public static Object h(ComponentContainer container) {
        return new Object();
    }

    public static Object a(ComponentContainer container) {
        return new Object();
    }

    public static Object f(ComponentContainer container) {
        return new Object();
    }

    public static Object e(ComponentContainer container) {
        return new Object();
    }
}

// Stand-in for Firebase's TransportRegistrar (Firebase is not served): each factory method gives a plain object
// standing for the component Firebase would build.
package com.google.firebase.datatransport;

import com.google.firebase.components.ComponentContainer;

public final class TransportRegistrar {
    public static Object b(ComponentContainer container) {
        return new Object();
    }

    public static Object c(ComponentContainer container) {
        return new Object();
    }

    public static Object a(ComponentContainer container) {
        return new Object();
    }
}

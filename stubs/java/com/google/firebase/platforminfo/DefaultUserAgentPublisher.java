// Stand-in for Firebase's DefaultUserAgentPublisher (Firebase is not served): each factory method gives a plain object
// standing for the component Firebase would build.
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;

public final class DefaultUserAgentPublisher {
    public static Object a(ComponentContainer container) {
        return new Object();
    }
}

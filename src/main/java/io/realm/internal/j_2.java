package io.realm.internal;

/** realm's ObserverPair: b is the listener. */
public class j_2 {
    public final Object b;

    public j_2(Object listener) {
        this.b = listener;
    }
}

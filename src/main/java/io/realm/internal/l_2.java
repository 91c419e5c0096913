package io.realm.internal;

/** One of realm's ObserverPair kinds. */
public class l_2 extends j_2 {
    public l_2(Object listener) {
        super(listener);
    }
}

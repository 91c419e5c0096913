package io.realm.internal;

/** realm's ObjectObserverPair, the pair of an object's listener. */
public class ObjectObserverPair extends ObserverPair {
    /**
     * Only passes the listener on, adding no state of its own.
     */
    public ObjectObserverPair(Object listener) {
        super(listener);
    }
}

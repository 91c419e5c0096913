/*
 * Holds one listener, which ObserverPairCallback.onCalled receives in its pair.
 */
package io.realm.internal;

/** realm's ObserverPair. */
public class ObserverPair {
    public final Object listener;

    public ObserverPair(Object listener) {
        this.listener = listener;
    }
}

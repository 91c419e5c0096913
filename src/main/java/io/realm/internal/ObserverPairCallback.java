package io.realm.internal;

/** realm's ObserverPairList.Callback: onCalled is called for each observer pair with the changed value. */
public interface ObserverPairCallback {
    /**
     * Receives the pair rather than the listener, and reads pair.listener itself.
     */
    void onCalled(ObserverPair pair, Object value);
}

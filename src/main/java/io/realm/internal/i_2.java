package io.realm.internal;

/** realm's ObserverPairList.Callback: h is called for each observer pair with the changed value. */
public interface i_2 {
    void h(j_2 pair, Object value);
}

// Stand-in for io.realm.internal.RealmObjectProxy (y = realm$injectObjectContext); the in-memory
// Realm makes no proxies.
package io.realm.internal;

public interface RealmObjectProxy {
    void y();
}

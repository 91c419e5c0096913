// Stand-in for io.realm.RealmQuery: b = its TableQuery over the in-memory store, c = no lookup.
package io.realm;

import io.realm.internal.TableQuery;

public class RealmQuery<E> {
    public final TableQuery b;
    public boolean c;

    public RealmQuery(BaseRealm realm) {
        this.b = new TableQuery(BaseRealm.rows);
    }
}

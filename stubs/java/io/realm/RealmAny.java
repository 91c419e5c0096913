// Stand-in for io.realm.RealmAny: a query argument held by its operator a.
package io.realm;

public class RealmAny {
    public final g_2 a;

    public RealmAny(g_2 operator) {
        this.a = operator;
    }
}

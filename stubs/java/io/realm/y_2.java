// Stand-in for io.realm.RealmAny (obfuscated as y_2): a query argument held by its operator a.
package io.realm;

public class y_2 {
    public final g_2 a;

    public y_2(g_2 operator) {
        this.a = operator;
    }
}

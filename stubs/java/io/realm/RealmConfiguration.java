// Stand-in for io.realm.RealmConfiguration: q = allowQueriesOnUiThread (Realm's default, true).
package io.realm;

public class RealmConfiguration {
    public final boolean q = true;
}

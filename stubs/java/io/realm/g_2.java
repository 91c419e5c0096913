// Stand-in for the RealmAny operator (obfuscated as g_2) that the user look-up compares with: the
// user row's primary key, which app.model.UserAccount.initPrimaryKey sets to "id".
package io.realm;

import io.realm.internal.core.NativeRealmAny;

public class g_2 {
    public NativeRealmAny a;

    public NativeRealmAny a() {
        return new NativeRealmAny("id");
    }
}

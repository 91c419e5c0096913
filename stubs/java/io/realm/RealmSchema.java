// Stand-in for io.realm.RealmSchema: e = the key path mapping handed to queries.
package io.realm;

import io.realm.internal.objectstore.OsKeyPathMapping;

public class RealmSchema {
    public final OsKeyPathMapping e = new OsKeyPathMapping();
}

// Stand-in for io.realm.internal.objectstore.OsKeyPathMapping: field names map to themselves.
package io.realm.internal.objectstore;

public class OsKeyPathMapping {
}

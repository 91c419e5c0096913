// Stand-in for io.realm.RealmObject: a plain object kept by the in-memory Realm.
package io.realm;

public abstract class RealmObject implements RealmModel {
}

// Stand-in for io.realm.RealmModel (obfuscated as l0_2).
package io.realm;

public interface l0_2 {
}

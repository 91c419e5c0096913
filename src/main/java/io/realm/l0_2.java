package io.realm;

/** realm's RealmModel: the type of a stored object. */
public interface l0_2 {
}

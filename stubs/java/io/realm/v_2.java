// Stand-in for io.realm.Realm.Transaction (obfuscated as v_2; d = execute).
package io.realm;

public interface v_2 {
    void d(w_2 realm) throws Exception;
}

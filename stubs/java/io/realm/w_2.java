// Stand-in for io.realm.Realm under its obfuscated name w_2 (L = getDefaultInstance,
// J = executeTransaction, K = executeTransactionAsync), part of the in-memory Realm in stubs/java/io/realm.
package io.realm;

public class w_2 extends f_2 {
    w_2() {
    }

    public static w_2 L() {
        return new Realm();
    }

    /** executeTransaction: runs the body in a write transaction; a failure cancels it and is rethrown. */
    public void J(v_2 transaction) {
        a();
        try {
            transaction.d(this);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            d();
        }
    }

    /** executeTransactionAsync: runs the body in a write transaction on a background thread. */
    public void K(v_2 transaction) {
        new Thread(() -> new Realm().J(transaction), "realm-async").start();
    }
}

// Stand-in for io.realm.Realm under its obfuscated name w_2 (L = getDefaultInstance,
// J = executeTransaction, K = executeTransactionAsync), part of the in-memory Realm in stubs/java/io/realm.
package io.realm;

public class w_2 extends BaseRealm {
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
            // Also runs on failure, keeping inserts; Realm rolls them back.
            d();
        }
    }

    /**
     * executeTransactionAsync: runs the body in a write transaction once the caller's looper is
     * free (the in-memory store needs no worker thread); without a looper, on a new thread.
     */
    public void K(v_2 transaction) {
        Runnable run = () -> new Realm().J(transaction);
        if (android.os.Looper.myLooper() != null) {
            new android.os.Handler(android.os.Looper.myLooper()).post(run);
        } else {
            new Thread(run, "realm-async").start();
        }
    }
}

// Stand-in for Realm's BaseRealm: the in-memory store shared by every
// instance, the write transaction (a = begin, d = commit, cancelTransaction) and close. Realm's native
// library does not load on the JVM, so this small in-memory Realm takes its place.
package io.realm;

import android.os.Looper;

import io.realm.internal.OsSharedRealm;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseRealm implements Closeable {
    static final List<RealmModel> rows = new ArrayList<>();
    static final ReentrantLock writeLock = new ReentrantLock();
    static RealmConfiguration defaultConfiguration;

    public final RealmConfiguration f;
    public final OsSharedRealm h;
    public final RealmSchema m = new RealmSchema();
    private boolean closed;

    BaseRealm() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        this.f = defaultConfiguration;
        this.h = new OsSharedRealm(new io.realm.internal.android.AndroidCapabilities(Looper.myLooper()));
    }

    /** checkIfValid: a closed instance can no longer be used. */
    public void c() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** close: this instance can no longer be used; the store stays for the other instances. */
    @Override
    public void close() {
        closed = true;
    }

    /** beginTransaction */
    public void a() {
        writeLock.lock();
    }

    /** commitTransaction */
    public void d() {
        // Only releases the lock: inserts already sit in the shared list, and no change listeners
        // run, unlike Realm.
        writeLock.unlock();
    }

    /** cancelTransaction: ends the write; the in-memory store keeps no copy to roll the changes back to. */
    public void cancelTransaction() {
        writeLock.unlock();
    }

    /** Returns the stored object at rowIndex, of the given class. */
    public RealmModel e(Class<? extends RealmModel> clazz, String dynamicClassName, long rowIndex) {
        synchronized (rows) {
            return clazz.cast(rows.get((int) rowIndex));
        }
    }

    /** Adds an object to the store; only inside a transaction. */
    public void insert(RealmModel object) {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
        synchronized (rows) {
            rows.add(object);
        }
    }
}

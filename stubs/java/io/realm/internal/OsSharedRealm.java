// Stand-in for io.realm.internal.OsSharedRealm: the capabilities (looper) of the instance's thread.
package io.realm.internal;

public class OsSharedRealm {
    public final Object capabilities;

    public OsSharedRealm(Object capabilities) {
        this.capabilities = capabilities;
    }
}

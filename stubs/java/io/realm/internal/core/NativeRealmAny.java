// Stand-in for io.realm.internal.core.NativeRealmAny: a query value, found again by its nativePtr.
package io.realm.internal.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Here nativePtr is an index into a static list that only grows, not a native handle as in Realm,
 * so valueOf can recover the value.
 */
public class NativeRealmAny {
    private static final List<Object> values = new ArrayList<>();
    public final long nativePtr;

    public NativeRealmAny(Object value) {
        synchronized (values) {
            values.add(value);
            this.nativePtr = values.size() - 1;
        }
    }

    public static Object valueOf(long nativePtr) {
        synchronized (values) {
            return values.get((int) nativePtr);
        }
    }
}

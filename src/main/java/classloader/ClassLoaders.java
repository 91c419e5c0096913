/*
 * Static helper that builds a DelegateLastClassLoader, which searches the given dex path before
 * asking its parent.
 */
package classloader;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaders {
    public static DelegateLastClassLoader createDelegateLastLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    // does nothing
    public static void noop() {}
}

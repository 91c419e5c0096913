package pool;

import androidx.core.util.Pools;

/** androidx's Pools.SynchronizedPool: keeps at most maxPoolSize released objects, thread-safe. */
public class BoundedPool<T> extends Pools.SynchronizedPool<T> {
    public BoundedPool(int maxPoolSize) {
        super(maxPoolSize);
    }
}

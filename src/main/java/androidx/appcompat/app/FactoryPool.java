package androidx.appcompat.app;

import androidx.core.util.Pools;
import androidx.datastore.preferences.protobuf.h_2;

import app.resource.ReleasableProvider;
import app.resource.Supplier;

/**
 * glide's FactoryPools.FactoryPool: acquire hands out a released object, or a new one from the
 * supplier; pooled objects that carry a ReleasableHandle are marked in use or released.
 */
public final class FactoryPool<T> implements Pools.Pool<T> {
    public final Pools.Pool<T> pool;
    public final Supplier<T> factory;
    public final h_2 resetter;

    public FactoryPool(Pools.Pool<T> pool, Supplier<T> factory, h_2 resetter) {
        this.pool = pool;
        this.factory = factory;
        this.resetter = resetter;
    }

    @Override
    public T acquire() {
        T result = pool.acquire();
        // An empty pool yields null; the supplier then makes a new object.
        if (result == null) {
            result = factory.get();
        }
        // Marked in use on every acquire, whether the object came from the pool or is new.
        if (result instanceof ReleasableProvider) {
            ((ReleasableProvider) result).acquire().released = false;
        }
        return result;
    }

    @Override
    public boolean release(T instance) {
        // Marked released before it goes back, even when the pool is full and release returns
        // false.
        if (instance instanceof ReleasableProvider) {
            ((ReleasableProvider) instance).acquire().released = true;
        }
        return pool.release(instance);
    }
}

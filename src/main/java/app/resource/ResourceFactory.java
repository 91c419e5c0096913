package app.resource;

import androidx.appcompat.app.FactoryPool;
import androidx.core.util.Pools;
import androidx.datastore.preferences.protobuf.h_2;

// Static factory
public abstract class ResourceFactory {
    /**
     * One shared resetter passed to every created FactoryPool.
     */
    public static final h_2 resetter = new h_2(27);

    public static <T> FactoryPool create(
            int capacity,
            Supplier<T> initializer
    ) {
        // Each call builds its own SynchronizedPool sized by capacity; pools are never shared.
        return new FactoryPool(new Pools.SynchronizedPool(capacity), initializer, resetter);
    }
}

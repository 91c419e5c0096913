package random;

import app.android.BuildVersion;
import app.crypto.random.ThreadLocalRandomSource;

public abstract class RandomSource {

    /**
     * Chosen once at class load and shared by all callers for the process lifetime.
     */
    public static final RandomProvider provider;
    public static final DefaultRandom helper = new DefaultRandom();

    static {
        RandomProvider randomProvider;
        Integer num = BuildVersion.sdkInt;
        // Below version 34 the stored provider is used; otherwise, or when unknown, the platform one
        if (num == null || num.intValue() >= 34) {
            randomProvider = new ThreadLocalRandomSource();
        } else {
            randomProvider = new StoredRandomProvider();
        }
        provider = randomProvider;
    }
}

package random;

import android.os.Build;

import app.android.BuildVersion;
import app.crypto.random.ThreadLocalRandomSource;

public abstract class RandomSource {

    /**
     * Chosen once at class load and shared by all callers for the process lifetime.
     */
    public static final RandomProvider provider;
    public static final DefaultRandom helper = new DefaultRandom();

    static {
        Integer num = BuildVersion.sdkInt;
        // Below version 34 the stored provider is used; otherwise, or when unknown, the platform one
        if (num == null || num >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            provider = new ThreadLocalRandomSource();
        } else {
            provider = new StoredRandomProvider();
        }
    }
}

package androidx.datastore.preferences.protobuf;

import app.concurrent.ThreadDefaults;

/**
 * One class for several shared constants, told apart by kind: 6 is glide's default strategy for
 * uncaught throwables (ThreadDefaults), 27 glide's resetter that leaves pooled objects as they are,
 * 26 the constant that melbetix/ProtoHolder keeps.
 */
public final class h_2 implements ThreadDefaults {
    /**
     * Which of the shared constants this instance is; kept as given.
     */
    public final int kind;

    public h_2(int kind) {
        this.kind = kind;
    }
}

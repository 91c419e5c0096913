package io.realm;

import java.util.Random;

/** A ThreadLocal told apart by kind; kind 1 gives each thread its own java.util.Random (kotlin's FallbackThreadLocalRandom storage). */
public final class e_2 extends ThreadLocal<Object> {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    @Override
    protected Object initialValue() {
        // Every kind gives each thread its own new Random on first get, so no instance is shared
        // between threads.
        return new Random();
    }
}

/*
 * Supplies the RandomProvider contract with the calling thread's ThreadLocalRandom rather than one
 * shared Random instance.
 */
package app.crypto.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.RandomProvider;

public final class ThreadLocalRandomSource extends RandomProvider {
    public ThreadLocalRandomSource() {
    }

    @Override
    public Random getRandom() {
         return ThreadLocalRandom.current();
    }
}

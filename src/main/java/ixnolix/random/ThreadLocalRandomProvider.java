/*
 * Hands AbstractRandom the calling thread's ThreadLocalRandom instance as its Random.
 */
package ixnolix.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import rng.AbstractRandom;

public final class ThreadLocalRandomProvider extends AbstractRandom {
    @Override
    public Random createRandom() {
        return ThreadLocalRandom.current();
    }
}

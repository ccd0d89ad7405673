package eu.elrovio.dai.util;

import java.util.Random;

/**
 * The one source of randomness of the game, so that a seed repeats every generated level.
 */
public final class Roll {

    private static Random random = new Random();

    private Roll() {}

    /**
     * Returns a uniform value from 0 to n, both included. A non-positive n gives 0.
     */
    public static int randomInt(int n) {
        return n <= 0 ? 0 : random.nextInt(n + 1);
    }

    public static void setSeed(long seed) {
        random.setSeed(seed);
    }

}

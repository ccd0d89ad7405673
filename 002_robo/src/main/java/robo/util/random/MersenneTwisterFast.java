package robo.util.random;

import org.apache.commons.math3.random.MersenneTwister;

/**
 * The Mersenne Twister random generator, seeded from the clock.
 */
public class MersenneTwisterFast extends MersenneTwister {
}

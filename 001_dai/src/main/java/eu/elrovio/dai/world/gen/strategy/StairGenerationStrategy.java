package eu.elrovio.dai.world.gen.strategy;

import eu.elrovio.dai.world.level.Level;

/**
 * Strategy to generate stairs in a level
 */
public interface StairGenerationStrategy {

    /**
     * Adds stairs to the given level; it returns nothing.
     */
    public void addStairs(Level l);

}

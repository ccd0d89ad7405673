package eu.elrovio.dai.world.gen.strategy.monster;

import eu.elrovio.dai.world.level.Level;

/**
 * Strategy to generate monsters in a level
 */
public interface MonsterGenerationStrategy {

    /**
     * Adds n randomly chosen monsters to the given level.
     */
    public void generateRandomMonsters(Level l, int n);

}

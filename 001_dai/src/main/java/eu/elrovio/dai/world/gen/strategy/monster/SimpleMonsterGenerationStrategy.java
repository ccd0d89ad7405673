/*
 * Spawns n monsters, each at a randomly rolled cell whose first object equals the ground marker.
 * Each monster is an Orc or a Goblin, chosen by another roll. Each one is given standard
 * passability and an idle monster action property, then is registered in the level through
 * addEntity.
 */
package eu.elrovio.dai.world.gen.strategy.monster;

import eu.elrovio.dai.gameplay.actions.movement.StandardPassabilityCriterion;
import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.entities.Goblin;
import eu.elrovio.dai.gameplay.entities.Orc;
import eu.elrovio.dai.util.Roll;
import eu.elrovio.dai.world.gen.LevelGenerator;
import eu.elrovio.dai.world.level.Level;

/**
 * A fairly simple random monster generation strategy that spawns the given number of monsters at random ground spots over the level
 */
public class SimpleMonsterGenerationStrategy implements MonsterGenerationStrategy {
    @Override
    public void generateRandomMonsters(Level l, int n) {
        // One pass per requested monster. When n is zero or negative, nothing is spawned.
        for (int i = 0; i < n; i++) {
            int row =-1;
            int col = -1;
            // Rolls again until the first object in the cell is ground. The level must hold at
            // least one such cell for this loop to end.
            do {
                row = Roll.randomInt(l.getRows()-1);
                col = Roll.randomInt(l.getCols()-1);
            } while (!l.get(row, col).get(0).equals(LevelGenerator.GROUND)); //check if we are in an empty spot
            AliveEntity aliveEntity = null;
            int race = Roll.randomInt(1);
            switch (race){
                case 0:
                    aliveEntity = new Orc();
                    break;
                case 1:
                    aliveEntity = new Goblin();
                    break;
            }
            // If the roll matched neither case, this pass adds no monster, so fewer than n may
            // appear.
            if ( aliveEntity != null ) {
                aliveEntity.setPassabilityCriterion(new StandardPassabilityCriterion());
                aliveEntity.setProperty("monster_action","idle",10L);
                l.addEntity(aliveEntity, row, col);
            }
        }
    }
}

/*
 * Places stairs on a generated level, one for each upstairs and each downstairs connection of its
 * descriptor, each on a random cell whose only content is the shared ground object.
 */
package eu.elrovio.dai.world.gen.strategy;

import eu.elrovio.dai.gameplay.entities.Stairs;
import eu.elrovio.dai.gameplay.world.LevelDescriptor;
import eu.elrovio.dai.util.Roll;
import eu.elrovio.dai.util.SortedList;
import eu.elrovio.dai.world.gen.LevelGenerator;
import eu.elrovio.dai.world.level.Level;

/**
 * Puts one stairs for each up and down connection of the level's descriptor on a random bare
 * ground cell.
 */
public class SimpleStairGenerationStrategy implements StairGenerationStrategy {

    public void addStairs(Level l) {
        LevelDescriptor ld = l.getDescriptor();
        for (LevelDescriptor d : ld.getUpstairsConnections()) addStairs(l, new Stairs(true, ld, d));
        for (LevelDescriptor d : ld.getDownstairsConnections()) addStairs(l, new Stairs(false, ld, d));
    }

    private void addStairs(Level l, Stairs s) {
        int row;
        int col;
        SortedList cell;
        do {
            // randomInt includes its bound, so rows-1 reaches every row index; a placed stairs
            // leaves its cell with two objects, so later stairs never land on it, and the loop
            // ends only once it finds a bare ground cell.
            row = Roll.randomInt(l.getRows() - 1);
            col = Roll.randomInt(l.getCols() - 1);
            cell = l.get(row, col);
        } while (cell.size() != 1 || cell.get(0) != LevelGenerator.GROUND);
        l.addEntity(s, row, col);
    }

}

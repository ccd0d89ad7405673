/*
 * Checks the level generators in four ways. A seeded Roll makes dungeon output repeatable.
 * Generated levels of many sizes keep their dimensions, hold one terrain object per cell, have a
 * wall border and contain some floor. The game world's test dungeon links neighbouring levels by
 * matching stairs.
 */
package eu.elrovio.dai.world.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.elrovio.dai.gameplay.entities.Entity;
import eu.elrovio.dai.gameplay.entities.Stairs;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Roll;
import eu.elrovio.dai.world.level.Level;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class LevelGeneratorTest {

    @Test
    public void sameSeedGivesSameDungeon() {
        // Reseeding before each generate gives both runs the same random sequence, so their text
        // must match.
        Roll.setSeed(7);
        String first = new DungeonGenerator().generate(30, 40).toString();
        Roll.setSeed(7);
        assertEquals(first, new DungeonGenerator().generate(30, 40).toString());
        String[] lines = first.split("\n");
        assertEquals(30, lines.length);
        // Each row must be exactly 40 characters, all taken from the set # . / +.
        for (String line : lines) assertTrue(line.matches("[#./+]{40}"), line);
        Roll.setSeed(8);
        assertNotEquals(first, new DungeonGenerator().generate(30, 40).toString());
    }

    @Test
    public void levelsHaveTheirSizeOneTerrainPerCellAndAWallBorder() {
        // Sizes run from 14 to 100 on a side and include square shapes and non-square shapes in
        // both orientations.
        int[][] sizes = {{14, 14}, {14, 100}, {100, 14}, {25, 80}, {57, 33}, {100, 100}};
        for (int[] s : sizes) {
            for (LevelGenerator g : new LevelGenerator[] {new DungeonGenerator(), new CACavernousLevelGenerator()}) {
                Level l = g.generate(s[0], s[1]);
                assertEquals(s[0], l.getRows());
                assertEquals(s[1], l.getCols());
                int floor = 0;
                for (int r = 0; r < s[0]; r++) {
                    for (int c = 0; c < s[1]; c++) {
                        assertEquals(1, l.get(r, c).size());
                        Object t = l.get(r, c).get(0);
                        // assertSame requires the shared WALL instance itself on every edge cell,
                        // not an equal copy.
                        if (r == 0 || c == 0 || r == s[0] - 1 || c == s[1] - 1) assertSame(LevelGenerator.WALL, t);
                        // robo puts its start cell on floor in the lower half of a dungeon.
                        if (t == LevelGenerator.GROUND && (r >= s[0] / 2 || g instanceof CACavernousLevelGenerator)) floor++;
                    }
                }
                // floor counts GROUND cells in the lower half for dungeons and anywhere for caves;
                // at least one is required.
                assertTrue(floor > 0, "too little floor in " + s[0] + "x" + s[1]);
            }
        }
    }

    @Test
    public void aSmallCaveThatGrowsClosedIsGrownAgain() {
        // This seed first gives a 14x14 cave with no open cell.
        Roll.setSeed(145);
        assertTrue(new CACavernousLevelGenerator().generate(14, 14).toString().contains("."));
    }

    @Test
    public void stairsOfNeighbouringLevelsLeadToEachOther() {
        GameWorld gw = new GameWorld();
        gw.generateTestDungeon();
        Level level0 = gw.getLevel("TD", 0);
        List<Stairs> stairs0 = stairs(level0);
        assertEquals(1, stairs0.size());
        Stairs down = stairs0.get(0);
        assertTrue(!down.isUp());
        Level level1 = down.getDestinationLevel();
        // The destination must be the very Level object that the world returns as TD level 1.
        assertSame(gw.getLevel("TD", 1), level1);
        List<Stairs> stairs1 = stairs(level1);
        assertEquals(2, stairs1.size());
        // Level 1 has two stairs, and whichever one leads up is matched against the down stairs of
        // level 0.
        Stairs up = stairs1.get(0).isUp() ? stairs1.get(0) : stairs1.get(1);
        // Each stairs' destination position must equal the other's own position, so going down and
        // back up returns to the start.
        assertEquals(up.getPosition(), down.getDestinationPosition());
        assertEquals(down.getPosition(), up.getDestinationPosition());
        assertSame(LevelGenerator.GROUND, level1.get(up.getPosition()).get(0));
    }

    /**
     * Collects the Stairs among a level's entities, in the order getEntities returns them.
     */
    private static List<Stairs> stairs(Level l) {
        List<Stairs> result = new ArrayList<Stairs>();
        for (Entity e : l.getEntities()) if (e instanceof Stairs) result.add((Stairs) e);
        return result;
    }

}

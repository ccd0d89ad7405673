/*
 * Tests that Roll.randomInt stays within 0 to n inclusive and reaches every value, and that
 * SortedList places displayable objects in comparator order.
 */
package eu.elrovio.dai.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.elrovio.dai.gameplay.entities.Orc;
import eu.elrovio.dai.gameplay.entities.PlayerCharacter;
import eu.elrovio.dai.ui.cell.DisplayPriorityComparator;
import eu.elrovio.dai.ui.cell.DisplayableObject;
import eu.elrovio.dai.world.gen.LevelGenerator;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class UtilTest {

    @Test
    public void rollCoversZeroToNInclusive() {
        // There is one flag per possible result from 0 to 3. The final check needs all four flags
        // set, so each value must come up at least once in 1000 draws.
        boolean[] hit = new boolean[4];
        for (int i = 0; i < 1000; i++) {
            int r = Roll.randomInt(3);
            assertTrue(r >= 0 && r <= 3, "out of range: " + r);
            hit[r] = true;
        }
        assertTrue(Arrays.equals(new boolean[] {true, true, true, true}, hit));
        // Zero and negative bounds both give 0 rather than failing.
        assertEquals(0, Roll.randomInt(0));
        assertEquals(0, Roll.randomInt(-5));
    }

    @Test
    public void sortedListPutsHigherPriorityLastAndKeepsEqualsInOrder() {
        SortedList<DisplayableObject> cell = new SortedList<DisplayableObject>(new DisplayPriorityComparator());
        PlayerCharacter pc = new PlayerCharacter();
        Orc orc = new Orc();
        // Objects are added in mixed order, so the expected list shows that position comes from
        // the comparator and not from insertion order.
        cell.add(pc);
        cell.add(LevelGenerator.GROUND);
        cell.add(orc);
        cell.add(LevelGenerator.OPEN_DOOR);
        assertEquals(Arrays.asList(LevelGenerator.GROUND, LevelGenerator.OPEN_DOOR, orc, pc), cell);
    }

}

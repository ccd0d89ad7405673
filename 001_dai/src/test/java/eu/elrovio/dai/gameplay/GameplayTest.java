/*
 * Plays the seeded test dungeon through the key processor, checking that doors open and close,
 * that stairs lead between two levels and back, and that the key gate parks the world thread until
 * a mapped key is handled. Each test gets a fresh world whose player has passability and
 * line-of-sight criteria and an idle action on a 10-tick timer. Key events are built by hand and
 * passed straight to the processor or the gate.
 */
package eu.elrovio.dai.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.elrovio.dai.fov.UniversalLOS;
import eu.elrovio.dai.gameplay.actions.movement.StandardPassabilityCriterion;
import eu.elrovio.dai.gameplay.entities.Entity;
import eu.elrovio.dai.gameplay.entities.PlayerCharacter;
import eu.elrovio.dai.gameplay.entities.Stairs;
import eu.elrovio.dai.gameplay.entities.factory.EntityFactory;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.ui.keyboard.RealKeyReceiver;
import eu.elrovio.dai.util.Observable;
import eu.elrovio.dai.util.Observer;
import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.util.Roll;
import eu.elrovio.dai.world.gen.LevelGenerator;
import eu.elrovio.dai.world.level.Level;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plays the test dungeon the way TestGameplay wires it, with key events handed in directly.
 */
public class GameplayTest {

    private GameWorld gw;
    private Level level;
    private PlayerCharacter pc;
    private KeyProcessor kp;

    @BeforeEach
    public void setUp() {
        // A fixed seed makes Roll, and so the dungeon, the same on every run, which the position
        // searches below rely on.
        Roll.setSeed(3);
        gw = new GameWorld();
        gw.generateTestDungeon();
        level = gw.getLevel("TD", 0);
        pc = EntityFactory.createPlayerCharacter();
        pc.setPassabilityCriterion(new StandardPassabilityCriterion());
        // A 10-tick timer; the third test expects the first key wait on the tenth world update.
        pc.setProperty("monster_action", "idle", 10L);
        pc.setLOSCriterion(new UniversalLOS());
        gw.setPlayerCharacter(pc);
        gw.setActiveLevel(level);
        kp = new KeyProcessor(gw);
    }

    @Test
    public void playerOpensADoorWalksThroughAndClosesIt() {
        Position door = null;
        Position stand = null;
        // Looks for a ground cell next to exactly one closed door and no open door; doorsAround
        // counts an open door as 10, so one closed and one open door give 11, not 1.
        for (int r = 1; r < level.getRows() - 1 && door == null; r++) {
            for (int c = 1; c < level.getCols() - 1 && door == null; c++) {
                if (level.get(r, c).get(0) == LevelGenerator.GROUND && doorsAround(r, c) == 1) {
                    stand = new Position(r, c);
                    door = find(r, c, LevelGenerator.CLOSED_DOOR);
                }
            }
        }
        level.addEntity(pc, stand.getRow(), stand.getCol());
        press('o');
        assertTrue(level.get(door).contains(LevelGenerator.OPEN_DOOR));
        press(directionKey(stand, door));
        assertEquals(door, pc.getPosition());
        // After stepping back and pressing 'c' the door is closed again, so the last step into it
        // leaves the player where it stood.
        press(directionKey(door, stand));
        press('c');
        assertTrue(level.get(door).contains(LevelGenerator.CLOSED_DOOR));
        press(directionKey(stand, door));
        assertEquals(stand, pc.getPosition());
    }

    @Test
    public void playerGoesDownTheStairsAndBackUp() {
        Stairs down = null;
        // Takes the last Stairs entity of the level, which the test uses as the way down.
        for (Entity e : level.getEntities()) if (e instanceof Stairs) down = (Stairs) e;
        level.addEntity(pc, down.getPosition().getRow(), down.getPosition().getCol());
        press('>');
        Level below = gw.getLevel("TD", 1);
        assertSame(below, gw.getActiveLevel());
        assertTrue(below.get(pc.getPosition()).contains(pc));
        press('<');
        assertSame(level, gw.getActiveLevel());
        // Going back up puts the player on the very stairs it went down from.
        assertEquals(down.getPosition(), pc.getPosition());
    }

    @Test
    public void worldWaitsForAMappedKeyEveryTenTicks() throws Exception {
        int col = 1;
        while (level.get(12, col).get(0) != LevelGenerator.GROUND) col++;
        level.addEntity(pc, 12, col);
        final int[] turns = new int[1];
        pc.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                if ("waiting_for_key".equals(arg)) turns[0]++;
            }
        });
        // No gate observes the player yet, so these updates run on the test thread without
        // blocking; the tenth is the first to ask for a key.
        for (int i = 0; i < 9; i++) gw.update();
        assertEquals(0, turns[0]);
        gw.update();
        assertEquals(1, turns[0]);

        RealKeyReceiver gate = new RealKeyReceiver(kp);
        pc.addObserver(gate);
        Thread world = gw.getGameWorldThread();
        // A daemon thread, so that the thread still parked when the test ends does not keep the
        // JVM alive.
        world.setDaemon(true);
        world.start();
        waitUntilParked(world);
        assertEquals(2, turns[0]);
        // The test expects 'Q' to be unmapped: the gate hands it on, it stays unconsumed, and the
        // world thread stays parked with no new turn.
        gate.keyPressed(key('Q'));
        Thread.sleep(100);
        assertEquals(Thread.State.WAITING, world.getState());
        assertEquals(2, turns[0]);
        // 'k' is the northward key, so it is consumed and releases the gate; the world thread then
        // runs on to its next key wait.
        gate.keyPressed(key('k'));
        long end = System.currentTimeMillis() + 5000;
        while (turns[0] < 3 && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(3, turns[0]);
    }

    private int doorsAround(int row, int col) {
        int doors = 0;
        for (int r = row - 1; r <= row + 1; r++)
            for (int c = col - 1; c <= col + 1; c++)
                if (level.get(r, c).contains(LevelGenerator.CLOSED_DOOR)) doors++;
                else if (level.get(r, c).contains(LevelGenerator.OPEN_DOOR)) doors += 10;
        return doors;
    }

    private Position find(int row, int col, Object terrain) {
        for (int r = row - 1; r <= row + 1; r++)
            for (int c = col - 1; c <= col + 1; c++)
                if (level.get(r, c).contains(terrain)) return new Position(r, c);
        return null;
    }

    /**
     * The 3x3 string lays out the neighbours around the start; from (5,5) to (6,4) the index is
     * (1+1)*3 + (-1)+1 = 6, which gives 'b'.
     */
    private static char directionKey(Position from, Position to) {
        String keys = "yku" + "h.l" + "bjn";
        return keys.charAt((to.getRow() - from.getRow() + 1) * 3 + to.getCol() - from.getCol() + 1);
    }

    private static KeyEvent key(char c) {
        return new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, c);
    }

    private void press(char c) {
        kp.keyPressed(key(c));
    }

    private static void waitUntilParked(Thread t) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (t.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(Thread.State.WAITING, t.getState());
    }

}

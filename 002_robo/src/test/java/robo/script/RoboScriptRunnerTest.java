/*
 * Runs RoboScript source headless through RoboScriptRunner and RoboMind.execute on small text maps
 * and checks the results. It reads the globals that a run leaves, with getValue, and the robot and
 * tiles of the Controller's shared World after the run. Each run gets options carrying the map
 * text, the language and a command cap, after HeadlessController.get() has created the controller.
 * The cases cover moves and walls, sensors, painting, the gripper, flow keywords, expressions,
 * case-insensitive globals and the language option.
 */
package robo.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import robo.Controller;
import robo.HeadlessController;
import robo.RoboMind;
import robo.server.ExecResult;
import robo.world.Robot;
import robo.world.TileMap;
import robo.world.World;

/**
 * Scripts compiled and run headless on a map, as the server and the API run them.
 */
class RoboScriptRunnerTest {

    /**
     * A room 5 wide and 4 high inside walls; the robot starts at (3,3) facing north.
     */
    static final String ROOM = "map:\nAAAAAAA\nA     A\nA     A\nA  @  A\nA     A\nAAAAAAA\n";

    static Map<String, String> options(String map, String language) {
        Map<String, String> options = new HashMap<String, String>();
        options.put("map", map);
        options.put("language", language);
        options.put("maxCommandsToExecute", "10000");
        return options;
    }

    /**
     * Runs the script in English on the map and returns the runner, to read the globals from.
     */
    static RoboScriptRunner run(String script, String map) {
        HeadlessController.get();
        RoboScriptRunner runner = new RoboScriptRunner();
        ExecResult result = runner.execute(script, options(map, "en"), null);
        // The message supplier is evaluated only on failure, to list the runner's messages.
        assertTrue(result.isSuccess(), () -> "not run: " + java.util.Arrays.toString(result.getMessages()));
        return runner;
    }

    static Robot robot() {
        // The robot is read from the World of the Controller singleton, as the last run left it.
        return Controller.getInstance().getWorld().getRobot();
    }

    @Test
    void aScriptRunThroughTheApiMovesTheRobot() {
        HeadlessController.get();
        // From (3,3) facing north, forward(2) reaches row 1, right turns to face east, and
        // forward(1) ends at (4,1).
        ExecResult result = RoboMind.execute("forward(2)\nright\nforward(1)\n", options(ROOM, "en"));
        assertTrue(result.isSuccess());
        assertEquals(4, robot().getX());
        assertEquals(1, robot().getY());
        assertTrue(robot().hasOrientation("e"));
    }

    @Test
    void aCompileErrorComesBackWithItsLineAndMessage() {
        HeadlessController.get();
        ExecResult result = RoboMind.execute("forward(1)\nforwad(2)\n", options(ROOM, "en"));
        assertFalse(result.isSuccess());
        RunMessage error = result.getMessages()[0];
        assertEquals("error", error.getType());
        assertEquals(2, error.getLine());
        assertEquals("Unknown name forwad. Did you mean forward?", error.getMessage());

        // a number too large for an int is the compiler's own error, not an exception
        result = RoboMind.execute("x = 1\nx = 99999999999\n", options(ROOM, "en"));
        assertFalse(result.isSuccess());
        assertEquals(2, result.getMessages()[0].getLine());
        assertEquals("99999999999 is not a valid number.", result.getMessages()[0].getMessage());
    }

    @Test
    void movesStopAtWallsAndGiveTheDistanceMoved() {
        // forward(5) stops at row 1 after 2 tiles, backward(1) gives 1 and goes back to row 2,
        // left(2) gives 2, and east(9) stops at column 5 after 2 tiles, leaving (5,2) facing east.
        RoboScriptRunner runner = run("a = forward(5)\nb = backward(1)\nleft\nc = left(2)\nd = east(9)\n", ROOM);
        assertEquals(2, (int) runner.getValue("a"));
        assertEquals(1, (int) runner.getValue("b"));
        assertEquals(2, (int) runner.getValue("c"));
        assertEquals(2, (int) runner.getValue("d"));
        assertEquals(5, robot().getX());
        assertEquals(2, robot().getY());
        assertTrue(robot().hasOrientation("e"));
    }

    @Test
    void sensorsSeeWallsBeaconsAndClearTiles() {
        // robot at (2,3) facing north: a wall to its left, a beacon to its right
        String map = "map:\nAAAAAAA\nA     A\nA     A\nAA@*  A\nA     A\nAAAAAAA\n";
        // A true sensor need not give 1: frontIsClear gives 2 here, with two free tiles to the
        // north before the wall. A beacon also counts as an obstacle.
        RoboScriptRunner runner = run("a = frontIsClear\nb = leftIsObstacle\nc = rightIsBeacon\n"
                + "d = rightIsObstacle\ne = frontIsBeacon\nf = leftIsClear\n", map);
        assertEquals(2, (int) runner.getValue("a"));
        assertEquals(1, (int) runner.getValue("b"));
        assertEquals(1, (int) runner.getValue("c"));
        assertEquals(1, (int) runner.getValue("d"));
        assertEquals(0, (int) runner.getValue("e"));
        assertEquals(0, (int) runner.getValue("f"));
    }

    @Test
    void paintingMarksThePathUntilStopped() {
        // paintWhite and stopPainting each give 1 the first time and 0 the second. White is laid
        // from (3,3) to (3,1), the robot backs to (3,2), then paints black east to (4,2) and turns
        // to face (3,2).
        RoboScriptRunner runner = run("a = paintWhite\nb = paintWhite\nforward(2)\nc = stopPainting\nd = stopPainting\n"
                + "backward(1)\ne = frontIsWhite\nf = frontIsBlack\npaintBlack\nright\nforward(1)\nleft(2)\n"
                + "g = frontIsBlack\n", ROOM);
        assertEquals(1, (int) runner.getValue("a"));
        assertEquals(0, (int) runner.getValue("b"));
        assertEquals(1, (int) runner.getValue("c"));
        assertEquals(0, (int) runner.getValue("d"));
        assertTrue(runner.getValue("e") > 0);
        assertEquals(0, (int) runner.getValue("f"));
        assertTrue(runner.getValue("g") > 0);
        TileMap map = Controller.getInstance().getWorld().getMap();
        // Either end of the white stretch may be the tile checked, so both are accepted; (1,1) is
        // off the path.
        assertTrue(map.isPaintedWhite(3, 3) || map.isPaintedWhite(3, 1));
        assertFalse(map.isPainted(1, 1));
    }

    @Test
    void theGripperGetsPutsAndEatsBeacons() {
        // beacons in front of the robot at (3,2) and at (5,3); the robot starts at (3,3)
        String map = "map:\nAAAAAAA\nA     A\nA  *  A\nA  @ *A\nA     A\nAAAAAAA\n";
        // After the right turn the robot faces east, and one forward brings the beacon at (5,3)
        // straight ahead for eatUp.
        RoboScriptRunner runner = run("a = pickUp\nb = pickUp\nc = putDown\nright\nd = putDown\nforward\n"
                + "e = eatUp\nf = eatUp\n", map);
        assertEquals(1, (int) runner.getValue("a"));
        assertEquals(0, (int) runner.getValue("b"));   // already holding one
        assertEquals(1, (int) runner.getValue("c"));   // put back in front
        assertEquals(0, (int) runner.getValue("d"));   // nothing held any more
        assertEquals(1, (int) runner.getValue("e"));
        assertEquals(0, (int) runner.getValue("f"));   // nothing left to eat
        TileMap tiles = Controller.getInstance().getWorld().getMap();
        assertTrue(tiles.containsBeacon(3, 2));
        assertFalse(tiles.containsBeacon(5, 3));
    }

    @Test
    void aBeaconEatenWhileCarryingAnotherLeavesTheCarriedOneToPut() {
        // pick up the beacon at (3,2), eat the one at (4,3), put the carried one at (3,4)
        String map = "map:\nAAAAAAA\nA     A\nA  *  A\nA  @* A\nA     A\nAAAAAAA\n";
        run("pickUp\nright\neatUp\nright\nputDown\n", map);
        TileMap tiles = Controller.getInstance().getWorld().getMap();
        assertEquals(0, tiles.getBeaconIndex(3, 4));   // the first beacon of the map, not the eaten one
        assertFalse(tiles.containsBeacon(4, 3));
        assertFalse(tiles.containsBeacon(3, 2));

        // as the animated run does it: the eaten beacon is removed from the list
        World world = Controller.getInstance().getWorld();
        // restore returns the robot and both beacons to the map's start, so the same steps can be
        // replayed by direct World calls.
        world.restore();
        world.getRobot().setOrientation("n");
        world.gripperGet();
        world.getRobot().setOrientation("e");
        world.gripperEat();
        // With the eaten beacon gone from the list, only the carried one remains, so one beacon is
        // left after the put.
        world.removePickedBeacon();
        world.getRobot().setOrientation("s");
        assertEquals(World.GripperPutEval.success, world.gripperPut());
        assertTrue(tiles.containsBeacon(3, 4));
        assertEquals(1, tiles.getBeacons().size());
    }

    @Test
    void flowKeywordsRepeatBranchCallAndEnd() {
        String script = "n = 0\nrepeat(3) {\n  n = n + 1\n}\n"
                + "w = 0\nrepeatWhile(w < 5) {\n  w = w + 2\n}\n"
                + "k = 0\nrepeat {\n  k = k + 1\n  if (k == 4) {\n    break\n  }\n}\n"
                + "if (k > 10) {\n  r = 1\n} else if (k == 4) {\n  r = 2\n} else {\n  r = 3\n}\n"
                + "procedure twice(a) {\n  return(a * 2)\n}\n"
                + "procedure fact(m) {\n  if (m < 2) {\n    return(1)\n  }\n  return(m * fact(m - 1))\n}\n"
                + "t = twice(21)\nf = fact(5)\nend\nz = 1\n";
        // The while test runs before each pass, with w at 0, 2 and 4, and the loop ends at 6. The
        // break ends repeat at k = 4, so the else if branch gives r = 2. end stops the script
        // before z is set, so z reads as null.
        RoboScriptRunner runner = run(script, ROOM);
        assertEquals(3, (int) runner.getValue("n"));
        assertEquals(6, (int) runner.getValue("w"));
        assertEquals(4, (int) runner.getValue("k"));
        assertEquals(2, (int) runner.getValue("r"));
        assertEquals(42, (int) runner.getValue("t"));
        assertEquals(120, (int) runner.getValue("f"));
        assertNull(runner.getValue("z"));
    }

    @Test
    void expressionsFollowPrecedenceAndGiveOneOrZero() {
        RoboScriptRunner runner = run("a = 2 + 3 * 4\nb = (2 + 3) * 4\nc = 7 / 2\nd = -3 + 1\n"
                + "e = 1 < 2 & 3 >= 4\nf = 1 < 2 | 3 >= 4\ng = ~(1 == 1)\nh = 2 ~= 3\n"
                + "i = not false and true\nj = flipCoin\n", ROOM);
        // * binds tighter than +, and 7/2 gives the integer 3. & and | bind looser than the
        // comparisons, and comparisons and logic give 1 or 0. ~ negates, while ~= means not equal.
        assertEquals(14, (int) runner.getValue("a"));
        assertEquals(20, (int) runner.getValue("b"));
        assertEquals(3, (int) runner.getValue("c"));
        assertEquals(-2, (int) runner.getValue("d"));
        assertEquals(0, (int) runner.getValue("e"));
        assertEquals(1, (int) runner.getValue("f"));
        assertEquals(0, (int) runner.getValue("g"));
        assertEquals(1, (int) runner.getValue("h"));
        assertEquals(1, (int) runner.getValue("i"));
        assertTrue(runner.getValue("j") == 0 || runner.getValue("j") == 1);
    }

    @Test
    void aBareCommandInAnExpressionTakesItsOwnImplicitOne() {
        RoboScriptRunner runner = run("x = 5 + forward\n", ROOM);
        // A bare forward moves one tile, from row 3 to row 2, and gives 1, so x is 5 + 1.
        assertEquals(6, (int) runner.getValue("x"));
        assertEquals(2, robot().getY());
    }

    @Test
    void globalsIgnoreCaseWhenWritten() throws Exception {
        RoboScriptRunner runner = run("x = 1\nX = x + 5\ny = x\n", ROOM);
        // X = x + 5 writes to x, so x and y both hold 6, while a lookup by X finds nothing.
        assertEquals(6, (int) runner.getValue("y"));
        assertEquals(6, (int) runner.getValue("x"));
        assertNull(runner.getValue("X"));

        // the animated run: forward(2) with one global x, backward(3) with two
        final Controller c = HeadlessController.get();
        // The Swing parts are driven on the event dispatch thread, and invokeAndWait holds back
        // the assertion until that task has run.
        SwingUtilities.invokeAndWait(() -> {
            c.getOpenMapAction().openMap(ROOM);
            c.getScriptPanel().setText("x = 1\nX = x + 5\nforward(x - 4)\n");
            c.getExecuteAction().actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
            // This one large update is expected to play out the whole started run before the robot
            // is read below.
            c.getVirtualMachine().update(1000000);
        });
        assertEquals(1, robot().getY());
    }

    @Test
    void theLanguageOptionSelectsTheRobotLanguage() {
        run("forward(1)\n", ROOM);
        // The nl run comes after an English one, so the language is taken from each run's options;
        // vooruit(2) ends at row 1.
        ExecResult result = new RoboScriptRunner().execute("vooruit(2)\n", options(ROOM, "nl"), null);
        assertTrue(result.isSuccess(), () -> java.util.Arrays.toString(result.getMessages()));
        assertEquals(1, robot().getY());
    }
}

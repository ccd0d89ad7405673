/*
 * Keeps a map of integer counters, keyed by a fixed set of names, plus the set of grid tiles the
 * robot is judged to have covered, all updated from execution callbacks. The robot is fetched once
 * from the controller's world at construction, and its position and state are read after each
 * counted command. programStart zeroes every counter and marks the start tile; commandStart counts
 * every command in total; commandEnd adds per-command counts and then snapshots robot state and
 * explored size into the same map. The map itself is handed out by asHashMap, which ActionRecorder
 * feeds to its score script.
 */
package robo.script.hook;

import java.awt.Point;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import robo.Controller;
import robo.script.Program;
import robo.script.Value;
import robo.script.command.Command;
import robo.script.command.Comment;
import robo.script.command.ExpressionMarker;
import robo.script.command.FlipCoin;
import robo.script.command.GripperEatCommand;
import robo.script.command.GripperGetCommand;
import robo.script.command.GripperPutCommand;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveCompassCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.command.PaintBlack;
import robo.script.command.PaintWhite;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.script.command.SeeCommand;
import robo.world.Robot;
import robo.world.World;

public class CountingProfiler implements ExecutionListener {
    /**
     * Bound once at construction; later reads use this same robot object.
     */
    private Robot robot;
    /**
     * Point compares by coordinates, so revisited tiles collapse and the set size is the number of
     * distinct tiles.
     */
    private HashSet<Point> exploredTiles;
    private HashMap<String, Integer> counts;
    /**
     * Every key the map holds; reset puts each at 0, and inc on a key outside this set would unbox
     * null and throw.
     */
    private final static Set<String> KEYS;

    private boolean ended;

    static {
        KEYS = new HashSet<String>();
        KEYS.add("total");
        KEYS.add("robotActions");
        KEYS.add("moves");
        KEYS.add("see");
        KEYS.add("gets");
        KEYS.add("puts");
        KEYS.add("eats");
        KEYS.add("successfulGets");
        KEYS.add("successfulPuts");
        KEYS.add("successfulEats");
        KEYS.add("paintWhites");
        KEYS.add("paintBlacks");
        KEYS.add("whitePaintUsed");
        KEYS.add("blackPaintUsed");
        KEYS.add("flipCoins");
        KEYS.add("explored");
        KEYS.add("exploredTileCount");
        KEYS.add("robotX");
        KEYS.add("robotY");
        KEYS.add("robotHasBeacon");
        KEYS.add("robotHasBumped");
        KEYS.add("robotOrientation");
    }


    public CountingProfiler() {
        // Requires the controller singleton to already hold a world with a robot.
        robot = Controller.getInstance().getWorld().getRobot();
        exploredTiles = new HashSet<Point>();
        counts = new HashMap<String, Integer>();

        // Fills the map so that inc never meets a missing key.
        reset();
    }


    public boolean isEnded() {
        return ended;
    }


    public int getTotal() {
        // Counts every commandStart since the last reset, including comments and expression
        // markers.
        return counts.get("total");
    }


    public void reset() {
        ended = false;
        for (String key : KEYS) {
            counts.put(key, 0);
        }
        exploredTiles.clear();
    }


    @Override
    public void programStart(Program program, World initialState) {
        reset();
        // With n = 0 the loop does not run, so only the robot's starting tile is marked.
        movedForward(0);
    }


    @Override
    public void programEnd(Program program, World terminalState) {
        ended = true;
    }


    @Override
    public void commandStart(Command cmd, World currentState) {
        inc("total");
    }


    @Override
    public void commandEnd(Command cmd, List<Value<Integer>> args, World currentState) {
        Integer n;

        if (cmd instanceof Comment) {
            return;
        } else if (cmd instanceof ExpressionMarker) {
            return;
        } else if (cmd instanceof MoveForwardCommand) {
            // Moves and paint use the absolute requested amount, not the actual one; e.g.
            // forward(-3) adds 3 to moves and robotActions, and 3 to whitePaintUsed if the robot
            // paints white after the command.
            n = Math.abs(((MoveForwardCommand)cmd).getAmount().getValue().getPrimitive());
            inc("moves", n);
            inc("robotActions", n);
            if (robot.getPaintMode() == Robot.Paint.white) {
                inc("whitePaintUsed", n);
            }
            if (robot.getPaintMode() == Robot.Paint.black) {
                inc("blackPaintUsed", n);
            }
            // Explored tiles use the actual distance, traced back from the robot's final position.
            int actual = ((MoveForwardCommand)cmd).getActualAmount();
            movedForward(actual);
        } else if (cmd instanceof MoveBackwardCommand) {
            n = Math.abs(((MoveBackwardCommand)cmd).getAmount().getValue().getPrimitive());
            inc("moves", n);
            inc("robotActions", n);
            if (robot.getPaintMode() == Robot.Paint.white) {
                inc("whitePaintUsed", n);
            }
            if (robot.getPaintMode() == Robot.Paint.black) {
                inc("blackPaintUsed", n);
            }
            int actual = ((MoveBackwardCommand)cmd).getActualAmount();
            movedBackward(actual);
        } else if (cmd instanceof MoveCompassCommand) {
            n = Math.abs(((MoveCompassCommand)cmd).getAmount().getValue().getPrimitive());
            inc("moves", n);
            inc("robotActions", n);
            if (robot.getPaintMode() == Robot.Paint.white) {
                inc("whitePaintUsed", n);
            }
            if (robot.getPaintMode() == Robot.Paint.black) {
                inc("blackPaintUsed", n);
            }
            // Counted like a forward move; the robot's orientation after any compass turn decides
            // which tiles are traced.
            int actual = ((MoveCompassCommand)cmd).getActualAmount();
            movedForward(actual);
        } else if (cmd instanceof RotateLeftCommand || cmd instanceof RotateRightCommand) {
            // rotations are not counted
        } else if (cmd instanceof SeeCommand) {
            inc("see");
            inc("robotActions");
        } else if (cmd instanceof GripperGetCommand) {
            inc("gets");
            // gets counts every attempt; successfulGets only those whose last get result is
            // success.
            if (currentState.getLastGripperGetEval() == World.GripperGetEval.success) {
                inc("successfulGets");
            }
            inc("robotActions");
        } else if (cmd instanceof GripperPutCommand) {
            inc("puts");
            if (currentState.getLastGripperPutEval() == World.GripperPutEval.success) {
                inc("successfulPuts");
            }
            inc("robotActions");
        } else if (cmd instanceof GripperEatCommand) {
            inc("eats");
            // Eating is judged by the last gripper-get result.
            if (currentState.getLastGripperGetEval() == World.GripperGetEval.success) {
                inc("successfulEats");
            }
            inc("robotActions");
        } else if (cmd instanceof PaintWhite) {
            inc("paintWhites");
            inc("robotActions");
            // Switching paint on costs one unit here, on top of one per requested step moved while
            // painting.
            inc("whitePaintUsed");
        } else if (cmd instanceof PaintBlack) {
            inc("paintBlacks");
            inc("robotActions");
            inc("blackPaintUsed");
        } else if (cmd instanceof FlipCoin) {
            inc("flipCoins");
            inc("robotActions");
        }

        // These snapshots refresh after every command except comments and markers, which return
        // early; booleans are stored as 1 or 0, and both explored keys get the same tile count.
        counts.put("robotX", robot.getX());
        counts.put("robotY", robot.getY());
        counts.put("robotOrientation", robot.getOrientation());
        counts.put("robotHasBeacon", robot.hasBeacon() ? 1 : 0);
        counts.put("robotHasBumped", robot.hasBumped() ? 1 : 0);
        counts.put("explored", exploredTiles.size());
        counts.put("exploredTileCount", exploredTiles.size());
    }


    /**
     * Called after a forward move has ended: marks the robot's tile and the n tiles behind it, the
     * path it came along: 0 is +y, 90 is -x, 180 is -y, anything else +x. At (2,2) facing 90 with
     * n=2 this adds (2,2), (1,2) and (0,2).
     */
    private void movedForward(int n) {
        int lx = robot.getX(), ly = robot.getY();
        exploredTiles.add(new Point(lx, ly));
        for (int i = 0; i < n; i++) {
            switch (robot.getOrientation()) {
                case Robot.NORTH: lx += 0; ly++; break;
                case Robot.EAST: lx--; ly += 0; break;
                case Robot.SOUTH: lx += 0; ly--; break;
                default: lx++; ly += 0; break;
            }
            exploredTiles.add(new Point(lx, ly));
        }
    }


    /**
     * Mirror of movedForward for a backward move that has ended, stepping along the orientation.
     */
    private void movedBackward(int n) {
        // Uses the robot's final position and orientation; e.g. at (2,2) with orientation
        // Robot.NORTH and n=2 it adds (2,2), (2,1) and (2,0).
        int lx = robot.getX(), ly = robot.getY();
        exploredTiles.add(new Point(lx, ly));
        for (int i = 0; i < n; i++) {
            switch (robot.getOrientation()) {
                case Robot.NORTH: lx += 0; ly--; break;
                case Robot.EAST: lx++; ly += 0; break;
                case Robot.SOUTH: lx += 0; ly++; break;
                default: lx--; ly += 0; break;
            }
            exploredTiles.add(new Point(lx, ly));
        }
    }


    /**
     * Returns the internal map itself, so later commands change what the holder sees.
     */
    public HashMap<String, Integer> asHashMap() {
        return counts;
    }


    public static Set<String> getKeys() {
        return KEYS;
    }


    public int get(String key) {
        // Any key never put into the map reads as 0 instead of throwing.
        return (counts.containsKey(key) ? counts.get(key) : 0);
    }


    private void inc(String key, int n) {
        // The key must already be in the map; see KEYS.
        counts.put(key, counts.get(key) + n);
    }


    private void inc(String key) {
        inc(key, 1);
    }


    public boolean robotExplored(int x, int y) {
        return exploredTiles.contains(new Point(x, y));
    }


    public int getPaintUsed() {
        // Sum of both paint counters as of the last update.
        return counts.get("whitePaintUsed") + counts.get("blackPaintUsed");
    }


    /**
     * Read live from the set, so it can be ahead of the "explored" value until the next commandEnd
     * refreshes the map.
     */
    public int getExploredTileCount() {
        return exploredTiles.size();
    }


    /**
     * Returns the live set, not a copy.
     */
    public HashSet<Point> getExploredTiles() {
        return exploredTiles;
    }


    @Override
    public String toString() {
        return "CountingProfiler" + "{" +
                counts +
                '}';
    }
}

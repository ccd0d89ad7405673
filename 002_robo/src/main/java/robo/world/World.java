package robo.world;

import java.awt.Point;

import robo.script.command.SeeCommand;

/**
 * Owns the robot and the map and applies commands to them; the last* fields record the outcome of
 * the most recent move or gripper action so it can be queried afterwards.
 */
public class World {

    // Classification of objects that can collide with the robot
    public enum CollisionObject { wall, beacon }
    // Possible results for a GripperGetCommand
    public enum GripperGetEval {success, againstObstacle, noBeacon, alreadyBeacon}
    // Possible results for a GripperPutCommand
    public enum GripperPutEval {success, againstObstacle, noBeacon}

    private Robot robot;       // The robot in this world
    private TileMap map;       // The tile map in this world
    private transient CollisionObject lastCollisionObject; // the type of last object that the robot collided against during a moveCommand
    private transient GripperGetEval lastGripperGetEval;   // the result of the last GripperGetCommand
    private transient GripperPutEval lastGripperPutEval;   // the result of the last GripperPutCommand
    /**
     * Set by gripperGet, gripperEat and gripperPut to the beacon each handled; it is never
     * cleared.
     */
    private int pickedBeaconIndex;
    /**
     * Set by gripperGet and used by gripperPut to place that same beacon.
     */
    private int carriedBeaconIndex;

    public World() {
    }

    public World(Robot robot, TileMap tileMap) {
        this.robot = robot;
        this.map = tileMap;
    }

    public Robot getRobot() {
        return robot;
    }

    public void setRobot(Robot robot) {
        this.robot = robot;
    }

    public TileMap getMap() {
        return map;
    }

    public void setMap(TileMap tileMap) {
        this.map = tileMap;
    }

    public int getPickedBeaconIndex() {
        return pickedBeaconIndex;
    }

    public void removePickedBeacon() {
        // Runs only when the latest get or eat succeeded; any later failed attempt overwrites
        // lastGripperGetEval and blocks removal.
        if (lastGripperGetEval == GripperGetEval.success) {
            map.removeBeacon(pickedBeaconIndex);
            if (carriedBeaconIndex > pickedBeaconIndex) carriedBeaconIndex--;
        }
    }

    /**
     * Move the robot forward/backward. Update lastCollisionObject and the robot's bumped state.
     *
     * @param amount the amount that the robot should try to move forward
     *               Continuous positive value denotes moving forward
     *               Continuous negative value denotes moving backwards
     * @return the amount actually moved forward
     *               Continuous positive value denotes forward
     *               Continuous negative value denotes backwards
     */
    public int moveRobotForward(int amount) {
        int dx = 0;
        int dy = 0;
        switch ( robot.getOrientation() ) {
            case Robot.NORTH: dx = 0; dy = -1; break;
            case Robot.EAST:  dx = 1; dy = 0;  break;
            case Robot.SOUTH: dx = 0; dy = 1;  break;
            default:          dx = -1; dy = 0; break;
        }
        // signum gives -1, 0 or 1, so a negative amount walks in reverse; zero moves nothing,
        // clears the collision and does not bump.
        int sgn = (int) Math.signum(amount);
        dx *= sgn;
        dy *= sgn;
        int x = robot.getX();
        int y = robot.getY();
        int actualAmount;
        for (actualAmount = 0; actualAmount < Math.abs(amount); actualAmount++) {
            // Stops before the first blocked tile; the collision is a beacon only if that tile
            // holds one, otherwise it is a wall.
            if (!map.isClear(x+dx, y+dy)) {
                lastCollisionObject = map.containsBeacon(x + dx, y + dy) ?
                        CollisionObject.beacon : CollisionObject.wall;
                break;
            }
            x += dx;
            y += dy;
        }
        // Cleared only after a full move, so after a stop it still names what blocked the robot.
        if (actualAmount == Math.abs(amount)) lastCollisionObject = null;
        robot.setPosition(x, y);

        // Restores the sign: asking for -3 and stopping after 2 tiles returns -2 and marks the
        // robot bumped.
        actualAmount *= sgn;
        if (actualAmount != amount) {
            // Never cleared here; setRobotToStartPosition and Robot.reset clear it.
            robot.setBumped(true);
        }
        return actualAmount;
    }

    public int moveRobotBackward(int amount) {
        // Negating both ways keeps backward moves positive: backward 2 with both tiles clear
        // returns 2.
        return -moveRobotForward(-amount);
    }

    public void rotateRobotLeft( int angle ) {
        int newAngle = robot.getOrientation() - angle;
        // Normalizes to 0..359: facing 0 and turning left 90 gives -90, then 270 (WEST).
        newAngle %= 360;
        newAngle = (newAngle + 360) % 360;
        robot.setOrientation(newAngle);
    }

    public void rotateRobotRight( int angle ) {
        // Right turns are negative left turns: 270 turned right by 90 becomes 360, then 0.
        rotateRobotLeft(-angle);
    }

    public void setRobotToStartPosition() {
        robot.setX(map.getRobotStartX());
        robot.setY(map.getRobotStartY());
        robot.setBumped(false);
    }

    /**
     * Get tile range from robot to an obstacle
     *
     * @param direction SeeCommand.Direction.front or SeeCommand.Direction.left or SeeCommand.Direction.right
     * @return the range
     */
    public int rangeClear(SeeCommand.Direction direction) {
        final int MAX_RANGE = 100;
        int dx = 0;
        int dy = 0;
        switch ( robot.getSeeOrientation(direction) ) {
            case Robot.NORTH: dx = 0; dy = -1; break;
            case Robot.EAST:  dx = 1; dy = 0;  break;
            case Robot.SOUTH: dx = 0; dy = 1;  break;
            default:          dx = -1; dy = 0; break;
        }
        int x = robot.getX() + dx;
        int y = robot.getY() + dy;
        int r = 0;
        // The robot's own tile is not checked. The r <= MAX_RANGE test lets r reach 101 when every
        // tile is clear.
        while (map.isClear(x, y) && r <= MAX_RANGE) {
            r++;
            x += dx;
            y += dy;
        }
        return r;
    }

    /**
     * Get the number of consecutive tiles from the robot painted with the given color
     *
     * @param direction SeeCommand.Direction.front or SeeCommand.Direction.left or SeeCommand.Direction.right
     * @param color the paint color to follow
     * @return the range
     */
    public int rangeColor(SeeCommand.Direction direction, Robot.Paint color) {
        final int MAX_RANGE = 100;
        int dx = 0;
        int dy = 0;
        switch ( robot.getSeeOrientation(direction) ) {
            case Robot.NORTH: dx = 0; dy = -1; break;
            case Robot.EAST:  dx = 1; dy = 0;  break;
            case Robot.SOUTH: dx = 0; dy = 1;  break;
            default:          dx = -1; dy = 0; break;
        }
        int x = robot.getX() + dx;
        int y = robot.getY() + dy;
        int r = 0;
        // Same bounded walk as rangeClear, counting same-colored tiles; gives 0 if the adjacent
        // tile is another color.
        while (map.isPainted(x, y, color) && r <= MAX_RANGE) {
            r++;
            x += dx;
            y += dy;
        }
        return r;
    }

    public CollisionObject getLastCollisionObject() {
        return lastCollisionObject;
    }

    public GripperGetEval getLastGripperGetEval() {
        return lastGripperGetEval;
    }

    public GripperPutEval getLastGripperPutEval() {
        return lastGripperPutEval;
    }

    /**
     * Update the map
     *
     * @param deltaT change in time
     */
    public void update( long deltaT ) {
        map.update( deltaT );
    }

    /**
     * Attempt to pick up a beacon in front of this robot
     *
     * @return a GripperGetEval indicating the operation's success or failure reason
     */
    public GripperGetEval gripperGet() {
        // Preset so the early return for a robot that already holds a beacon reports
        // alreadyBeacon.
        lastGripperGetEval = GripperGetEval.alreadyBeacon;
        if ( robot.hasBeacon() )
            return lastGripperGetEval;
        Point p = robot.pointInFront();
        int ix = map.getBeaconIndex(p.x, p.y);
        // A beacon index is checked before isClear; only a blocked tile with no beacon reports
        // againstObstacle.
        if (ix >= 0) {
            lastGripperGetEval = GripperGetEval.success;
            pickedBeaconIndex = carriedBeaconIndex = ix;
            robot.setHasBeacon(true);
            map.pickUpBeacon(ix);
            return lastGripperGetEval;
        }
        if ( map.isClear(p.x, p.y) ) {
            lastGripperGetEval = GripperGetEval.noBeacon;
            return lastGripperGetEval;
        }
        lastGripperGetEval = GripperGetEval.againstObstacle;
        return lastGripperGetEval;
    }

    /**
     * Attempt to eat a beacon in front of this robot
     *
     * @return a GripperGetEval indicating the operation's success or failure reason
     */
    public GripperGetEval gripperEat() {
        // Unlike gripperGet, this neither checks nor sets the robot's held beacon.
        Point p = robot.pointInFront();
        int ix = map.getBeaconIndex(p.x, p.y);
        if (ix >= 0) {
            lastGripperGetEval = GripperGetEval.success;
            pickedBeaconIndex = ix;
            map.pickUpBeacon(ix);
            return lastGripperGetEval;
        }
        if ( map.isClear(p.x, p.y) ) {
            lastGripperGetEval = GripperGetEval.noBeacon;
            return lastGripperGetEval;
        }
        lastGripperGetEval = GripperGetEval.againstObstacle;
        return lastGripperGetEval;
    }

    /**
     * Attempt to release a held beacon in front of this robot
     *
     * @return a GripperPutEval indicating the operation's success or failure reason
     */
    public GripperPutEval gripperPut() {
        if ( robot.hasBeacon() ) {
            Point p = robot.pointInFront();
            // Needs a clear tile with no beacon; a robot holding a beacon but facing a blocked
            // tile falls through to againstObstacle.
            if ( map.isClear(p.x, p.y) && !map.containsBeacon(p.x, p.y) ) {
                lastGripperPutEval = GripperPutEval.success;
                robot.setHasBeacon(false);
                pickedBeaconIndex = carriedBeaconIndex;
                map.putDownBeacon(pickedBeaconIndex, p.x, p.y);
                return lastGripperPutEval;
            }
        } else {
            lastGripperPutEval = GripperPutEval.noBeacon;
            return lastGripperPutEval;
        }
        lastGripperPutEval = GripperPutEval.againstObstacle;
        return lastGripperPutEval;
    }

    /**
     * Restore map and robot properties that may have changed on execution to their original values.
     */
    public void restore() {
        // Does nothing until both map and robot are set, as after the no-arg constructor.
        if (map != null && robot != null) {
            map.restore();
            robot.reset();
            setRobotToStartPosition();
        }
    }

    @Override
    public String toString() {
        return "World{" +
                "robot=" + robot +
                ", map=\n" + map +
                "\n" + "}";
    }
}

package robo.world;

import java.awt.Point;

import robo.script.command.SeeCommand;

/**
 * Grid robot state. Orientation is in degrees, but the point methods and toString only tell apart
 * 0, 90 and 180; every other value is handled as WEST.
 */
public class Robot {
    public static final int NORTH = 0;
    public static final int EAST = 90;
    public static final int SOUTH = 180;
    public static final int WEST = 270;

    public enum Paint {off, white, black}

    private int x;                    // robot location x coordinate
    private int y;                    // robot location y coordinate
    private int orientation;          // robot orientation in degrees (NORTH = 0)
    /**
     * Captured at construction so reset() can return to the starting heading; transient, so Java
     * serialization does not keep it.
     */
    private transient int initOrientation;
    private boolean carriesBeacon;    // true if robot holds a beacon
    private boolean hasBumped;
    private Paint paintMode;          // the current behavior of the pen

    /**
     * Fields keep Java defaults: position (0,0), orientation 0 (NORTH), paintMode null.
     */
    public Robot() {
    }

    public Robot(int x, int y, int orientation) {
        this.x = x;
        this.y = y;
        this.orientation = orientation;
        paintMode = Paint.off;
        initOrientation = orientation;
        carriesBeacon = false;
        hasBumped = false;
    }

    /**
     * Check if the robot carries a beacon
     *
     * @return true if the robot holds a beacon
     */
    public boolean hasBeacon() {
        return carriesBeacon;
    }

    /**
     * Set whether the robot carries a beacon
     *
     * @param hasBeacon true if the robot holds a beacon
     */
    public void setHasBeacon(boolean hasBeacon) {
        carriesBeacon = hasBeacon;
    }

    /**
     * Get the robot's x coordinate
     */
    public int getX() {
        return x;
    }

    /**
     * Set the robot's x coordinate
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Get the robot's y coordinate
     */
    public int getY() {
        return y;
    }

    /**
     * Set the robot's y coordinate
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Set the position of the robot
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Reset robot's state. Retains location
     */
    public void reset() {
        // Position is left alone here; World.restore moves the robot back to the map's start tile
        // afterwards.
        orientation = initOrientation;
        paintMode = Paint.off;
        carriesBeacon = false;
        hasBumped = false;
    }

    /**
     * Get the robot's orientation
     */
    public int getOrientation() {
        return orientation;
    }

    public int getSeeOrientation(SeeCommand.Direction seeDirection) {
        switch (seeDirection) {
            case left:
                // Adding 360 after % keeps the result in 0..359, because Java's % keeps the sign
                // of the dividend: 0 - 90 = -90, -90 % 360 = -90, then (-90 + 360) % 360 = 270.
                return ((orientation - 90) % 360 + 360) % 360;
            case right:
                return ((orientation + 90) % 360 + 360) % 360;
            default:
                return orientation;
        }
    }

    /**
     * Set the robot's orientation
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Set the robot's orientation to compass direction
     */
    public void setOrientation(String compassOrientation) {
        // Only the first character counts, case-insensitively, so "east", "E" and "eXyz" all give
        // EAST. Unknown letters fall back to NORTH, and an empty string throws
        // StringIndexOutOfBoundsException.
        switch (Character.toLowerCase(compassOrientation.charAt(0))) {
            case 'n':
                orientation = NORTH;
                break;
            case 'e':
                orientation = EAST;
                break;
            case 's':
                orientation = SOUTH;
                break;
            case 'w':
                orientation = WEST;
                break;
            default:
                orientation = NORTH;
        }
    }

    /**
     * Check if the robot's orientation is the specified compass direction
     */
    public boolean hasOrientation(String compassOrientation) {
        // Same first-letter rule as setOrientation(String); unknown letters are compared against
        // NORTH.
        switch (Character.toLowerCase(compassOrientation.charAt(0))) {
            case 'n':
                return orientation == NORTH;
            case 'e':
                return orientation == EAST;
            case 's':
                return orientation == SOUTH;
            case 'w':
                return orientation == WEST;
            default:
                return orientation == NORTH;
        }
    }

    public Paint getPaintMode() {
        return paintMode;
    }

    public void setPaintMode(Paint paintMode) {
        this.paintMode = paintMode;
    }

    public boolean hasBumped() {
        return hasBumped;
    }

    public void setBumped(boolean hasBumped) { this.hasBumped = hasBumped; }

    /**
     * Get the location a See Command's target
     */
    public Point lookAt(SeeCommand seeCommand) {
        Point p;
        SeeCommand.Direction dir = seeCommand.getDirection();
        // Any direction other than left or right, including a null one, uses the tile ahead.
        if (dir == SeeCommand.Direction.left) {
            p = pointLeft();
        } else if (dir == SeeCommand.Direction.right) {
            p = pointRight();
        } else {
            p = pointInFront();
        }
        return p;
    }

    /**
     * Get the location immediately in front of the robot
     */
    public Point pointInFront() {
        int lx = x;
        int ly = y;
        // y grows southward, so NORTH is y - 1; facing NORTH from (5,5) gives (5,4).
        switch ( orientation ) {
            case NORTH:
                lx += 0;
                ly -= 1;
                break;
            case EAST:
                lx += 1;
                ly += 0;
                break;
            case SOUTH:
                lx += 0;
                ly += 1;
                break;
            default:
                lx -= 1;
                ly += 0;
                break;
        }
        return new Point( lx, ly );
    }

    /**
     * Get the location immediately behind the robot
     */
    public Point pointBack() {
        int lx = x;
        int ly = y;
        switch ( orientation ) {
            case NORTH:
                lx += 0;
                ly += 1;
                break;
            case EAST:
                lx -= 1;
                ly += 0;
                break;
            case SOUTH:
                lx += 0;
                ly -= 1;
                break;
            default:
                lx += 1;
                ly += 0;
                break;
        }
        return new Point( lx, ly );
    }

    /**
     * Get the location immediately to the left of the robot
     */
    public Point pointLeft() {
        int lx = x;
        int ly = y;
        // Left is a quarter turn counter-clockwise: facing NORTH from (5,5) gives (4,5).
        switch ( orientation ) {
            case NORTH:
                lx -= 1;
                ly += 0;
                break;
            case EAST:
                lx += 0;
                ly -= 1;
                break;
            case SOUTH:
                lx += 1;
                ly += 0;
                break;
            default:
                lx += 0;
                ly += 1;
                break;
        }
        return new Point( lx, ly );
    }

    /**
     * Get the location immediately to the right of the robot
     */
    public Point pointRight() {
        int lx = x;
        int ly = y;
        // Right is a quarter turn clockwise: facing NORTH from (5,5) gives (6,5).
        switch ( orientation ) {
            case NORTH:
                lx += 1;
                ly += 0;
                break;
            case EAST:
                lx += 0;
                ly += 1;
                break;
            case SOUTH:
                lx -= 1;
                ly += 0;
                break;
            default:
                lx += 0;
                ly -= 1;
                break;
        }
        return new Point( lx, ly );
    }

    @Override
    public String toString() {
        String s = "Robot{"
                + "loc=(" + x + ", " + y + ")"
                + ", ori="
                + (orientation == NORTH ? "NORTH" :
                        orientation == EAST ? "EAST" :
                        orientation == SOUTH ? "SOUTH" : "WEST")
                + ", paint=" + paintMode
                + ", beacon=" + carriesBeacon;
        return s + '}';
    }
}

/*
 * Holds a sensor query as a direction plus a subject, and derives from that pair the key used to
 * look up the command's displayed name.
 */
package robo.script.command;

import robo.Controller;

/**
 * Sensor: looks in a direction for a subject, e.g. frontIsClear.
 */
public class SeeCommand extends Command {

    public enum Direction { left, front, right }

    public enum Subject { obstacle, clear, black, white, beacon }

    private Direction direction;
    private Subject subject;

    public SeeCommand(int lineNumber, Direction direction, Subject subject) {
        this.lineNumber = lineNumber;
        this.direction = direction;
        this.subject = subject;
    }

    public Direction getDirection() {
        return direction;
    }

    public Subject getSubject() {
        return subject;
    }

    /**
     * E.g. "FrontIsClear".
     */
    @Override
    public String getRldKey() {
        // Joins the two enum names, e.g. right and beacon give RightIsBeacon.
        return capFirst(direction.name()) + "Is" + capFirst(subject.name());
    }

    /**
     * The string must not be empty; enum names never are, so both calls here are sound.
     */
    private static String capFirst(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public String toString() {
        // Falls back to the raw key when no Controller instance exists, so printing works without
        // one.
        return Controller.getInstance() == null ? getRldKey() :
                Controller.getInstance().getResourceManager().getCommandName(getRldKey());
    }
}

/*
 * Moves the robot in a compass direction. It holds the direction, the amount variable, the source
 * token used by toString, and resolved actualAmount and actualRotateClockwise values set through
 * setters. eval returns actualAmount, and the capitalized direction name forms the resource key.
 */
package robo.script.command;

import robo.script.Value;
import robo.script.Variable;
import robo.script.expression.Token;

/**
 * Primitive robot command: move in a compass direction by an amount.
 */
public class MoveCompassCommand extends Command {
    private Variable<Integer> amount;
    private Direction direction;
    private String token;
    /**
     * Zero until setActualAmount; eval ignores its arguments and returns this field.
     */
    private int actualAmount;
    /**
     * Zero until setActualRotateClockwise; within this class only its getter reads it.
     */
    private int actualRotateClockwise;

    public enum Direction {
        north, south, east, west
    }

    public MoveCompassCommand(int lineNumber, String token, Direction dir, Variable<Integer> amount) {
        this.lineNumber = lineNumber;
        this.token = token;
        this.direction = dir;
        this.amount = amount;

    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public int arity() {
        return 1;
    }

    @Override
    public int getType() {
        return Token.PREFIX_OP;
    }

    public int eval(Value... args) {
        return actualAmount;
    }

    public Variable<Integer> getAmount() {
        return amount;
    }

    public void setAmount(Variable<Integer> amount) {
        this.amount = amount;
    }

    public int getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(int actualAmount) {
        this.actualAmount = actualAmount;
    }

    public int getActualRotateClockwise() {
        return actualRotateClockwise;
    }

    public void setActualRotateClockwise(int actualRotateClockwise) {
        this.actualRotateClockwise = actualRotateClockwise;
    }

    public String resourceBundleKey() {
        // Builds the key from the enum name, e.g. west gives "MoveWest"; direction must be
        // non-null.
        return "Move" + capitalizeFirst(direction.toString());  // e.g. "MoveNorth", ...
    }

    public String getRldKey() { return resourceBundleKey(); }

    public String toString() {
        // Prints the original source token rather than a localized name, followed by the amount in
        // parentheses.
        return token + "(" + amount + ")";
    }

    private String capitalizeFirst(String s) {
        // Upper-cases only the first character and keeps the rest, e.g. north becomes "North";
        // enum names are never empty, so charAt(0) is always present.
        StringBuffer sb = new StringBuffer(s);
        sb.setCharAt(0, Character.toUpperCase(s.charAt(0)));
        return sb.toString();
    }

    public String toStringCommand() { return "Move" + capitalizeFirst(direction.toString()); }

    @Override
    public boolean implicitArgumentAllowed() {
        return true;
    }
}

package robo.script.command;

import robo.Controller;
import robo.script.Value;
import robo.script.expression.Token;

/**
 * Turns the robot to the right by a number of quarter turns.
 */
public class RotateRightCommand extends Command {
    /**
     * Set through setAmount, since the constructor takes no amount; it is 0 until then.
     */
    private int amount;

    public RotateRightCommand(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int arity() {
        return 1;
    }

    @Override
    public int getType() {
        return Token.PREFIX_OP;
    }

    /**
     * Ignores args and returns the stored amount.
     */
    public int eval(Value... args) {
        return amount;
    }

    public String toString() {
        // Plain "RotateRight(...)" when no Controller instance exists, so printing works without one.
        return Controller.getInstance() == null ? "RotateRight(" + amount + ")" :
                Controller.getInstance().getResourceManager().getCommandName("RotateRight") + "(" + amount + ")";
    }

    @Override
    public boolean implicitArgumentAllowed() {
        return true;
    }

    public String getRldKey() {
        return "RotateRight";
    }
}

/*
 * Moves the robot forward. It keeps the script's amount variable and, separately, a resolved
 * actualAmount supplied through setActualAmount, which eval returns. It is a prefix operator of
 * arity one that allows an implicit argument.
 */
package robo.script.command;

import robo.Controller;
import robo.script.Value;
import robo.script.Variable;
import robo.script.expression.Token;

/**
 * Primitive robot command: move forward by an amount.
 */
public class MoveForwardCommand extends Command {
    private Variable<Integer> amount;
    /**
     * Zero until setActualAmount is called; eval ignores its arguments and returns this field.
     */
    private int actualAmount;

    public MoveForwardCommand(int lineNumber, Variable<Integer> amount) {
        this.lineNumber = lineNumber;
        this.amount = amount;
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

    public String getRldKey() {
        return "MoveForward";
    }

    public String toString() {
        // Falls back to "Fwd(" plus the amount and ")" when no Controller instance exists;
        // otherwise it uses the localized name under "MoveForward".
        return Controller.getInstance() == null ? "Fwd(" + amount + ")" :
                Controller.getInstance().getResourceManager().getCommandName("MoveForward") + "(" + amount + ")";
    }

    @Override
    public boolean implicitArgumentAllowed() {
        return true;
    }
}

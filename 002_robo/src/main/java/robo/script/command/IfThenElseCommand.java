/*
 * Chooses one of two jump commands from an integer condition. getCommand evaluates the condition
 * directly, or pops it from the caller's value stack when the condition is absent or a
 * PopStackCommand placeholder. Values.asBoolean then picks whenTrue or whenFalse.
 */
package robo.script.command;

import java.util.Stack;

import robo.script.Value;
import robo.script.Values;
import robo.script.expression.IntegerExpression;

/**
 * Evaluates a condition and selects one of two jumps.
 *
 * @see BeginIfCommand
 * @see BeginElseCommand
 */
public class IfThenElseCommand extends Command {
    private IntegerExpression condition;  // may be PopStack
    private JumpCommand whenTrue;
    private JumpCommand whenFalse;

    public IfThenElseCommand(IntegerExpression condition, JumpCommand whenTrue, JumpCommand whenFalse) {
        this.condition = condition;
        this.whenTrue = whenTrue;
        this.whenFalse = whenFalse;
    }

    public IntegerExpression getCondition() {
        return condition;
    }

    public JumpCommand getWhenFalse() {
        return whenFalse;
    }

    public JumpCommand getWhenTrue() {
        return whenTrue;
    }

    /**
     * Pops exactly one value, and only in the null or placeholder case; an empty stack then throws
     * EmptyStackException. A directly evaluated condition leaves the stack untouched.
     */
    public JumpCommand getCommand(Stack<Value<Integer>> valueStack) {
        int condition;

        // resolve nested conditional with stack
        if (this.condition == null || this.condition instanceof PopStackCommand)
            condition = valueStack.pop().getPrimitive();
        else
            condition = this.condition.eval();

        // Returns whichever jump is stored, so a jump that was never set comes back as null.
        if (Values.asBoolean(condition))
            return whenTrue;
        return whenFalse;
    }

    public void setWhenTrue(JumpCommand whenTrue) {
        this.whenTrue = whenTrue;
    }

    public void setWhenFalse(JumpCommand whenFalse) {
        this.whenFalse = whenFalse;
    }

    public String toString() {
        return condition + " ? " + whenTrue + " : " + whenFalse;
    }
}

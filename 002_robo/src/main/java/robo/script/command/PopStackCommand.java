package robo.script.command;

import robo.script.expression.IntegerExpression;

/**
 * Placeholder condition meaning the value is taken from the value stack.
 */
public class PopStackCommand extends Command implements IntegerExpression {
    public int eval() {
        // IfThenElseCommand detects this type and pops the stack instead of using this result.
        return 0;  // not valid but we need to provide something
    }

    public String toString() {
        return "!popStack";
    }
}

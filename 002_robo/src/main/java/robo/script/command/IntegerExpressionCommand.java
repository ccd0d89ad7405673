package robo.script.command;

import robo.script.expression.IntegerExpression;

/**
 * Evaluates an integer expression for its effect, e.g. a loop counter increment.
 */
public class IntegerExpressionCommand extends Command {
    private IntegerExpression integerExpression;

    public IntegerExpressionCommand(IntegerExpression integerExpression) {
        this.integerExpression = integerExpression;
    }

    public IntegerExpression getIntegerExpression() {
        return integerExpression;
    }

    public String toString() {
        return integerExpression.toString();
    }
}

package robo.util.logic;

import java.util.Arrays;

/**
 * An expression of an operator and its arguments, evaluated in a Logic context.
 */
public abstract class Expression {
    private String operator;
    private Object[] args;

    public Expression(String operator, Object... args) {
        this.operator = operator;
        this.args = args;
    }

    public abstract Object eval(Logic context);

    public String getOperator() {
        return operator;
    }

    public Object[] getArgs() {
        return args;
    }

    public String toString() {
        return operator + Arrays.toString(args);
    }
}

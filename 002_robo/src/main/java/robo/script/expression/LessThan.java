/*
 * Reads both variables' current primitives on each eval, so later changes to either are seen; it
 * returns 1 when A is smaller, e.g. 2 and 5 give 1, while 5 and 5 give 0.
 */
package robo.script.expression;

import robo.script.Variable;

/**
 * This is for comparing two variables.
 */
public class LessThan implements IntegerExpression {

    private Variable<Integer> A;
    private Variable<Integer> B;

    public LessThan(Variable<Integer> A, Variable<Integer> B) {
        this.A = A;
        this.B = B;
    }

    public int eval() {
        return A.getValue().getPrimitive() < B.getValue().getPrimitive() ? 1 : 0;
    }

    public String toString() {
        return A + "<" + B;
    }
}

/*
 * Expression that yields an int without arguments; Increment, Instantiate and LessThan implement
 * it.
 */
package robo.script.expression;

public interface IntegerExpression {

    public int eval();
}

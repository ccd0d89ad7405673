/*
 * An element of an expression being parsed: getType returns one of these type codes and
 * getPrecedence orders operators.
 */
package robo.script.expression;

public interface Token {
    /**
     * Bra also returns this value, 0, as its precedence.
     */
    public static final int PARTIAL_RESULT = 0;
    public static final int ARGUMENT = 1;
    public static final int PREFIX_OP = 2;
    public static final int BRA = 3;
    public static final int INFIX_OP = 4;
    public static final int POSTFIX_OP = 5;
    public static final int KET = 6;

    public int getPrecedence();
    public int getType();
}

/*
 * Infix addition at precedence 5, shared with Minus and below Times and Divide (6), so a + b * c
 * means a + (b * c).
 */
package robo.script.expression;

import robo.script.Value;
import robo.script.Values;
import robo.script.command.Command;

public class Plus extends Command implements Operator {

    private String token;

    public Plus(int lineNumber, String token) {
        this.lineNumber = lineNumber;
        this.token = token;
    }

    public int getPrecedence() {
        return 5;
    }

    public int getType() {
        return Token.INFIX_OP;
    }

    public int arity() {
        return 2;
    }

    /**
     * Adds both operands as ints, so a sum past Integer.MAX_VALUE wraps negative; a null or
     * wrong-length array yields 0.
     */
    public int eval(Value... args) {
        boolean check = args != null && args.length == arity();
        return check ? Values.asInt( args[0] ) + Values.asInt( args[1] ) : 0;
    }

    public String toString() {
        return token;
    }

    public boolean equals(Object obj) {
        return Command.equalClass(this, obj);
    }

    public int hashCode() {
        return this.getClass().hashCode();
    }
}

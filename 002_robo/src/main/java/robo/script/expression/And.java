/*
 * Infix logical AND at precedence 3, between Or (2) and Compare (4), so a < b and c < d groups as
 * (a < b) and (c < d).
 */
package robo.script.expression;

import robo.script.Value;
import robo.script.Values;
import robo.script.command.Command;

public class And extends Command implements Operator {

    private String token;

    public And(int lineNumber, String token) {
        this.lineNumber = lineNumber;
        this.token = token;
    }

    public int getPrecedence() {
        return 3;
    }

    public int getType() {
        return Token.INFIX_OP;
    }

    public int arity() {
        return 2;
    }

    /**
     * Both operands pass through Values.asBoolean and the result through Values.asInt; && skips
     * converting the second operand when the first is false, and a null or wrong-length array
     * yields 0.
     */
    public int eval(Value... args) {
        boolean check = args != null && args.length == arity();
        return check ? Values.asInt(
                Values.asBoolean( args[0] )
                && Values.asBoolean( args[1] )
            ) : 0;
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

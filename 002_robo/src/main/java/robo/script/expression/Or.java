/*
 * Infix logical OR at the lowest operator precedence, 2, so a or b and c groups as a or (b and c).
 */
package robo.script.expression;

import robo.script.Value;
import robo.script.Values;
import robo.script.command.Command;

public class Or extends Command implements Operator {

    private String token;

    public Or(int lineNumber, String token) {
        this.lineNumber = lineNumber;
        this.token = token;
    }

    public int getPrecedence() {
        return 2;
    }

    public int getType() {
        return Token.INFIX_OP;
    }

    public int arity() {
        return 2;
    }

    /**
     * Converts both operands with Values.asBoolean; || skips converting the second when the first
     * is true, and a null or wrong-length array yields 0.
     */
    public int eval(Value... args) {
        boolean check = args != null && args.length == arity();
        return check ? Values.asInt(
                Values.asBoolean( args[0] )
                || Values.asBoolean( args[1] )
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

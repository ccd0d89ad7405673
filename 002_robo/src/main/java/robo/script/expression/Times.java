/*
 * Infix multiplication at precedence 6, shared with Divide, so a * b / c is evaluated as (a * b) /
 * c.
 */
package robo.script.expression;

import robo.script.Value;
import robo.script.Values;
import robo.script.command.Command;

public class Times extends Command implements Operator {

    private String token;

    public Times(int lineNumber, String token) {
        this.lineNumber = lineNumber;
        this.token = token;
    }

    public int getPrecedence() {
        return 6;
    }

    public int getType() {
        return Token.INFIX_OP;
    }

    public int arity() {
        return 2;
    }

    /**
     * Multiplies as Java ints, so 70000 * 70000 overflows and wraps; a null or wrong-length array
     * yields 0.
     */
    public int eval(Value... args) {
        boolean check = args != null && args.length == arity();
        return check ? Values.asInt( args[0] ) * Values.asInt( args[1] ) : 0;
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

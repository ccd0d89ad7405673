/*
 * Prefix logical negation at precedence 7, above And (3), so not a and b groups as (not a) and b.
 */
package robo.script.expression;

import robo.script.Value;
import robo.script.Values;
import robo.script.command.Command;

public class Not extends Command implements Operator {

    private String token;

    public Not(int lineNumber, String token) {
        this.lineNumber = lineNumber;
        this.token = token;
    }

    public int getPrecedence() {
        return 7;
    }

    public int getType() {
        return Token.PREFIX_OP;
    }

    public int arity() {
        return 1;
    }

    /**
     * Converts its single operand with Values.asBoolean, inverts it and maps it back with
     * Values.asInt; a null array or any count other than one yields 0.
     */
    public int eval(Value... args) {
        boolean check = args != null && args.length == arity();
        return check ? Values.asInt(
                !Values.asBoolean( args[0] )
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

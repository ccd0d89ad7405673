/*
 * Prefix unary minus at precedence 7, the highest of all operators and shared with Not, so -a * b
 * binds as (-a) * b because pushSpew pops Negate before stacking Times.
 */
package robo.script.expression;

import robo.script.Value;
import robo.script.Values;
import robo.script.command.Command;

/**
 * Unary Minus
 *
 */
public class Negate extends Command implements Operator {

    private String token;

    public Negate(int lineNumber, String token) {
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
     * Takes exactly one argument; negating Integer.MIN_VALUE wraps back to itself, and a null or
     * wrong-length array yields 0.
     */
    public int eval(Value... args) {
        boolean check = args != null && args.length == arity();
        return check ? -Values.asInt( args[0] ) : 0;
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

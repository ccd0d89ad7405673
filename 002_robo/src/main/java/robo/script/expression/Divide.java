/*
 * Infix integer division at precedence 6, the same as Times, so a run of the two is popped and
 * applied left to right.
 */
package robo.script.expression;

import robo.script.Value;
import robo.script.Values;
import robo.script.command.Command;

public class Divide extends Command implements Operator {

    private String token;

    public Divide(int lineNumber, String token) {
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
     * Java int division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3; a zero right
     * operand throws ArithmeticException, and a null or wrong-length array yields 0.
     */
    public int eval(Value... args) {
        boolean check = args != null && args.length == arity();
        return check ? Values.asInt( args[0] ) / Values.asInt( args[1] ) : 0;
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

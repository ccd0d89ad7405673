/*
 * Opening-parenthesis token whose precedence is 0 (PARTIAL_RESULT), the lowest of all, so
 * OperatorStack.pushSpew never pops it for an incoming token of precedence 1 or more.
 */
package robo.script.expression;

import robo.script.command.Command;

public class Bra extends Command implements Token {
    private String token;

    public Bra(int lineNumber, String token) {
        this.lineNumber = lineNumber;
        this.token = token;
    }

    public int getPrecedence() {
        return Token.PARTIAL_RESULT;
    }

    public int getType() {
        return Token.BRA;
    }

    public String toString() {
        return token;
    }

}

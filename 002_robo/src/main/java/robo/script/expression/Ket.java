/*
 * Closing-parenthesis token at precedence 1, so pushing it through OperatorStack.pushSpew pops
 * every operator down to the nearest Bra (precedence 0).
 */
package robo.script.expression;

import robo.script.command.Command;

public class Ket extends Command {
    private String token;

    public Ket(int lineNumber, String token) {
        this.lineNumber = lineNumber;
        this.token = token;
    }

    public int getPrecedence() {
        return 1;
    }

    public int getType() {
        return Token.KET;
    }

    public String toString() {
        return token;
    }
}

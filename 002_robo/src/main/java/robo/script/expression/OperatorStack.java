/*
 * Holds pending operator and parenthesis tokens while an expression is being converted, moving
 * them to an output list in order of precedence.
 */
package robo.script.expression;

import java.util.List;
import java.util.Stack;

public class OperatorStack {
    Stack<Token> stack = new Stack<Token>();

    /**
     * Moves each stacked token with precedence at least t's into out, then pushes t; with Plus (5)
     * stacked, Times (6) waits above it, but a second Plus pops the first.
     */
    public void pushSpew(List<Token> out, Token t) {
        while (!stack.empty() && stack.peek().getPrecedence() >= t.getPrecedence()) {
            out.add(stack.pop());
        }
        stack.push(t);
    }
    public void push(Token t) {
        stack.push(t);
    }
    public Token pop() {
        return stack.pop();
    }
    public void removeOpenClosePair() {
        if (stack.size() < 2) {
        }
        // Expects a Ket on top with a Bra directly below it and removes both; otherwise it prints
        // a message and exits with code 1.
        if (stack.peek().getType() != Token.KET) {
            System.out.println("No ')'");
            System.exit(1);
        }
        stack.pop(); // KET
        if (stack.peek().getType() != Token.BRA) {
            System.out.println("No '('");
            System.exit(1);
        }
        stack.pop(); // BRA
    }
}

package robo.script.expression;

import java.util.List;
import java.util.Stack;

public class OperatorStack {
    Stack<Token> s = new Stack<Token>();

    /**
     * Pops every operator of equal or higher precedence to out before pushing, which makes
     * equal-precedence operators left-associative.
     */
    public void pushSpew(List<Token> out, Token t) {
        while (!s.empty() && s.peek().getPrecedence() >= t.getPrecedence()) {
            out.add(s.pop());
        }
        s.push(t);
    }
    public void push(Token t) {
        s.push(t);
    }
    public Token pop() {
        return s.pop();
    }
    /**
     * Expects a Ket on top with its Bra just below; otherwise it prints a message and exits the
     * process.
     */
    public void removeOpenClosePair() {
        if (s.size() < 2) {
        }
        if (s.peek().getType() != Token.KET) {
            System.out.println("No ')'");
            System.exit(1);
        }
        s.pop(); // KET
        if (s.peek().getType() != Token.BRA) {
            System.out.println("No '('");
            System.exit(1);
        }
        s.pop(); // BRA
    }
}

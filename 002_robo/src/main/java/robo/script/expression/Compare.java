/*
 * Infix comparison operator at precedence 4, between And (3) and Plus/Minus (5); the relation it
 * applies is chosen from its token text each time eval runs.
 */
package robo.script.expression;

import robo.script.Value;
import robo.script.Values;
import robo.script.command.Command;

public class Compare extends Command implements Operator {

    private String token;

    public Compare(int lineNumber, String token) {
        this.lineNumber = lineNumber;
        this.token = token;
    }

    public int getPrecedence() {
        return 4;
    }

    public int getType() {
        return Token.INFIX_OP;
    }

    public int arity() {
        return 2;
    }

    public String getToken() {
        return token;
    }

    /**
     * Both operands are first turned into ints by Values.asInt, then the token picks <, <=, >, >=,
     * == or ~= (not equal); for example, ">=" with 3 and 3 returns Values.asInt(true). An unknown
     * token, or a null or wrong-length argument array, yields 0.
     */
    public int eval(Value... args) {
        if (args != null && args.length == arity()) {
            int a = Values.asInt(args[0]);
            int b = Values.asInt(args[1]);
            if ("<".equals(token)) {
                return Values.asInt(a < b);
            }
            if ("<=".equals(token)) {
                return Values.asInt(a <= b);
            }
            if (">".equals(token)) {
                return Values.asInt(a > b);
            }
            if (">=".equals(token)) {
                return Values.asInt(a >= b);
            }
            if ("==".equals(token)) {
                return Values.asInt(a == b);
            }
            if ("~=".equals(token)) {
                return Values.asInt(a != b);
            }
        }
        return 0;
    }

    public String toString() {
        return token;
    }

    /**
     * Equality and hash use only the token, so two "<" tokens from different lines are equal while
     * "<" and "<=" are not.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Compare)) return false;

        Compare compare = (Compare) o;

        return token != null ? token.equals(compare.token) : compare.token == null;
    }

    public int hashCode() {
        return token != null ? token.hashCode() : 0;
    }
}

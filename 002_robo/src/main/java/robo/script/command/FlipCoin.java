/*
 * Produces a random 0 or 1 and prints as its token followed by "()", with key "RandomBool".
 */
package robo.script.command;

/**
 * Yields a random 0 or 1.
 */
public class FlipCoin extends Command {
    private String token;

    public FlipCoin(int lineNumber, String token) {
        this.lineNumber = lineNumber;
        this.token = token;
    }

    /**
     * @return 0 or 1
     */
    public int eval() {
        // Math.random() lies in [0,1); rounding gives 0 below 0.5 and 1 from 0.5 up, so the two
        // results are about equally likely.
        return (int) Math.round(Math.random());
    }

    public String toString() {
        return token + "()";
    }

    public String getRldKey() {
        return "RandomBool";
    }

    public String toStringCommand() {
        return "flipCoin";
    }
}

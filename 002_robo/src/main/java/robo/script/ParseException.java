package robo.script;

/**
 * A compile error in a script, with the line it was found on.
 */
public class ParseException extends Exception {
    private final int lineNumber;
    /**
     * True when no identifier could be read at that point.
     */
    private final boolean noIdentifier;

    public ParseException(String message, int lineNumber) {
        this(message, lineNumber, false);
    }

    public ParseException(String message, int lineNumber, boolean noIdentifier) {
        super(message);
        this.lineNumber = lineNumber;
        this.noIdentifier = noIdentifier;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public boolean isNoIdentifier() {
        return noIdentifier;
    }

    public String toString() {
        return lineNumber + ": " + getMessage();
    }
}

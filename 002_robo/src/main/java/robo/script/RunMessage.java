package robo.script;

/**
 * A message of a compile or a run; the fields are sent to server clients.
 */
public class RunMessage {
    /**
     * "error" or "message".
     */
    private String type;
    private String message;
    private int line;

    public RunMessage(String message, boolean isError, int line) {
        this.type = isError ? "error" : "message";
        this.message = message;
        this.line = line;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getLine() {
        return line;
    }

    public String toString() {
        return type + " (" + line + "): " + message;
    }
}

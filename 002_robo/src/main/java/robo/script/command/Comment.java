package robo.script.command;

/**
 * A comment line of a script, kept in the level 1 program.
 */
public class Comment extends Command {
    /**
     * The text including its leading '#'.
     */
    private String content;

    public Comment(int lineNumber, String content) {
        this.lineNumber = lineNumber;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String toString() {
        return content;
    }
}

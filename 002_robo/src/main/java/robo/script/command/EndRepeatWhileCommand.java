/*
 * Marks where a repeat-while loop ends in a procedure; it holds its source line and the begin
 * command it closes, and prints as a fixed marker.
 */
package robo.script.command;

/**
 * Marks the end of a repeat-while loop.
 */
public class EndRepeatWhileCommand extends Command {
    private BeginRepeatWhileCommand beginRepeatWhileCommand;

    public EndRepeatWhileCommand(int lineNumber, BeginRepeatWhileCommand beginRepeatWhileCommand) {
        this.lineNumber = lineNumber;
        this.beginRepeatWhileCommand = beginRepeatWhileCommand;
    }

    public String toString() {
        return "@endRepeatWhile";
    }
}

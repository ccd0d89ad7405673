package robo.script.command;

/**
 * Marks the end of a counted repeat loop.
 */
public class EndRepeatCommand extends Command {
    /**
     * Index of this command in its procedure when it was made.
     */
    private int commandIndex;
    private BeginRepeatCommand beginRepeatCommand;

    public EndRepeatCommand(int lineNumber, int commandIndex, BeginRepeatCommand beginRepeatCommand) {
        this.lineNumber = lineNumber;
        this.commandIndex = commandIndex;
        this.beginRepeatCommand = beginRepeatCommand;
    }

    public String toString() {
        return "@endRepeat loc:" + commandIndex;
    }
}

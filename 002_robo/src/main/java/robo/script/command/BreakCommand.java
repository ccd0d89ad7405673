/*
 * Leaves a loop by keeping a reference to the command that began it. The reference is stored as a
 * plain Command, so it may point at any begin marker, and the key is "Break".
 */
package robo.script.command;

/**
 * Leaves the loop started by {@code beginCommand}.
 */
public class BreakCommand extends Command {
    private Command beginCommand;

    public BreakCommand(int lineNumber, Command beginCommand) {
        this.lineNumber = lineNumber;
        this.beginCommand = beginCommand;
    }

    public Command getBeginCommand() {
        return beginCommand;
    }

    public void setBeginCommand(Command beginCommand) {
        this.beginCommand = beginCommand;
    }

    @Override
    public String getRldKey() {
        return "Break";
    }


}

package robo.script.command;

/**
 * Marks the end of an if block; a no-op jump target at run time.
 */
public class EndIfCommand extends Command {
    private BeginIfCommand beginIfCommand;

    public EndIfCommand(BeginIfCommand beginIfCommand) {
        this.beginIfCommand = beginIfCommand;
    }

    public BeginIfCommand getBeginIfCommand() {
        return beginIfCommand;
    }

    public String toString() {
        return "!endIf";
    }
}

package robo.script.command;

/**
 * End of a block or program.
 */
public class EndCommand extends Command {
    /**
     * Carries only a line number; which block it closes is not recorded here.
     */
    public EndCommand(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String toString() {
        return "end";
    }

    @Override
    public String getRldKey() {
        return "End";
    }
}

/*
 * Marks where an else branch starts and links back to the opening if marker, whose line number
 * shows in toString. The elseif flag is false with the two-argument constructor and set explicitly
 * with the three-argument one.
 */
package robo.script.command;

/**
 * Marks the start of an else block belonging to a {@code BeginIfCommand}.
 */
public class BeginElseCommand extends Command {
    private BeginIfCommand beginIfCommand;
    private boolean elseif;  // "elseif"

    public BeginElseCommand(int lineNumber, BeginIfCommand beginIfCommand) {
        this.lineNumber = lineNumber;
        this.beginIfCommand = beginIfCommand;
        this.elseif = false;
    }

    public BeginElseCommand(int lineNumber, BeginIfCommand beginIfCommand, boolean elseif) {
        this.lineNumber = lineNumber;
        this.beginIfCommand = beginIfCommand;
        this.elseif = elseif;
    }

    public BeginIfCommand getBeginIfCommand() {
        return beginIfCommand;
    }

    public void setBeginIfCommand(BeginIfCommand beginIfCommand) {
        this.beginIfCommand = beginIfCommand;
    }

    public boolean isElseif() {
        return elseif;
    }

    public void setElseif(boolean elseif) {
        this.elseif = elseif;
    }

    @Override
    public String getRldKey() {
        return "Else";
    }

    public String toString() {
        // A null link is allowed here and yields the bare "!beginElse" text instead of a
        // NullPointerException.
        if (beginIfCommand != null)
            return "!beginElse <if " + beginIfCommand.getLineNumber() + ">";
        return "!beginElse";
    }
}

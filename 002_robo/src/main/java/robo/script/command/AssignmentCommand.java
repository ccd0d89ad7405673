package robo.script.command;

/**
 * Stores the value on top of the stack in a variable.
 */
public class AssignmentCommand extends Command {
    private String varname;

    public AssignmentCommand(int lineNumber, String varname) {
        this.lineNumber = lineNumber;
        this.varname = varname;
    }

    public String getVarname() {
        return varname;
    }

    public String toString() {
        return varname + " =";
    }
}

/*
 * Exits a procedure. It stores the implicitReturnZero flag given by its creator, which a setter
 * can change, and it always prints as "return" with key "ReturnCommand".
 */
package robo.script.command;

/**
 * The command that exits a procedure.
 */
public class ReturnCommand extends Command {
    private boolean implicitReturnZero;
    
    public ReturnCommand(int lineNumber, boolean implicitReturnZero) {
        this.lineNumber = lineNumber;
        this.implicitReturnZero = implicitReturnZero;
    }

    public boolean isImplicitReturnZero() {
        return implicitReturnZero;
    }

    public void setImplicitReturnZero(boolean implicitReturnZero) {
        this.implicitReturnZero = implicitReturnZero;
    }

    public String getRldKey() {
        return "ReturnCommand";
    }

    public String toString() {
        return "return";
    }
}

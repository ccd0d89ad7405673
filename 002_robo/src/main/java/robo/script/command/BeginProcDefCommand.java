/*
 * Marks where a procedure definition begins and carries its Program.Signature, which toString
 * prints after "!procdef: " and setSignature can replace. Its key is "Procedure".
 */
package robo.script.command;

import robo.script.Program;

/**
 * Marks the start of a procedure definition with the given signature.
 */
public class BeginProcDefCommand extends Command {
    private Program.Signature signature;

    public BeginProcDefCommand(int lineNumber, Program.Signature signature) {
        this.lineNumber = lineNumber;
        this.signature = signature;
    }

    public Program.Signature getSignature() {
        return signature;
    }

    public void setSignature(Program.Signature signature) {
        this.signature = signature;
    }

    public String getRldKey() {
        return "Procedure";
    }

    public String toString() {
        return "!procdef: " + signature;
    }
}

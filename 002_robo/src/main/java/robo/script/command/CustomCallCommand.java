/*
 * Represents a call to a user-defined procedure or function. It keeps the called name, the
 * argument variables, a signature built from the name alone, and the signature of the calling
 * context. Its token type is a prefix operator only when arguments are present.
 */
package robo.script.command;

import java.util.ArrayList;

import robo.script.Program;
import robo.script.Variable;
import robo.script.expression.Token;

/**
 * Call of a user-defined procedure or function.
 */
public class CustomCallCommand extends Command {
    private String identifier;
    private ArrayList<Variable> arguments;
    private Program.Signature signature;
    private Program.Signature context;

    public CustomCallCommand(Program.Signature context, String identifier, ArrayList<Variable> args, int lineNumber) {
        this.context = context;
        this.lineNumber = lineNumber;
        this.identifier = identifier;
        this.arguments = args;
        // Built from the identifier only; setSignature can replace it.
        this.signature = new Program.Signature(identifier);
    }

    public int getType() {
        // PREFIX_OP when called with arguments, otherwise ARGUMENT, the same as a plain command.
        return arity() > 0 ? Token.PREFIX_OP : Token.ARGUMENT;
    }

    public String getIdentifier() {
        return identifier;
    }

    public ArrayList<Variable> getArguments() {
        return arguments;
    }

    public int arity() {
        // A null argument list counts as zero arguments, which makes getType return ARGUMENT.
        return arguments == null ? 0 : arguments.size();
    }

    public void setArguments(ArrayList<Variable> arguments) {
        this.arguments = arguments;
    }

    public Program.Signature getSignature() {
        return signature;
    }

    public void setSignature(Program.Signature signature) {
        this.signature = signature;
    }

    public String toString() {
        // Needs a non-null argument list; an empty list prints just the identifier, e.g. "foo",
        // otherwise the identifier is followed by the list text, e.g. "foo[...]".
        return identifier + (arguments.isEmpty() ? "" : arguments);
    }
}

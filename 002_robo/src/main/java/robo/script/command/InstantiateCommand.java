package robo.script.command;

import robo.script.expression.Instantiate;

/**
 * Sets a variable, e.g. a loop counter, at run time.
 */
public class InstantiateCommand extends Command {
    private Instantiate instantiation;

    public InstantiateCommand(int lineNumber, Instantiate instantiation) {
        this.lineNumber = lineNumber;
        this.instantiation = instantiation;
    }

    public Instantiate getInstantiation() {
        return instantiation;
    }

    public String toString() {
        return instantiation.toString();
    }
}

/*
 * Marks the start of a counted repeat loop. It holds the count variable and the command index
 * given at construction. It also holds a link to the matching end marker, which is supplied later
 * through setEndRepeatCommand.
 */
package robo.script.command;

import robo.script.Variable;

public class BeginRepeatCommand extends Command {
    private Variable<Integer> times;
    private int commandIndex;
    /**
     * Null until setEndRepeatCommand is called.
     */
    private EndRepeatCommand endRepeatCommand;

    public BeginRepeatCommand(int lineNumber, int commandIndex, Variable<Integer> times) {
        this.lineNumber = lineNumber;
        this.commandIndex = commandIndex;
        this.times = times;
    }

    public Variable<Integer> getTimes() {
        return times;
    }

    /**
     * Determines if a repeat command is configured for "forever", i.e. its count is {@code Integer.MAX_VALUE}.
     *
     * @return true if this is a "repeat forever" construct, otherwise false
     */
    public boolean isForever() {
        // A null times is not forever; otherwise the count variable must hold a non-null value.
        // For example, a count of 2147483647 reads as forever, while 5 does not.
        return times != null && times.getValue().getPrimitive().intValue() == Integer.MAX_VALUE;
    }

    public void setTimes(Variable<Integer> times) {
        this.times = times;
    }

    public int getCommandIndex() {
        return commandIndex;
    }

    public void setCommandIndex(int commandIndex) {
        this.commandIndex = commandIndex;
    }

    public EndRepeatCommand getEndRepeatCommand() {
        return endRepeatCommand;
    }

    public void setEndRepeatCommand(EndRepeatCommand endRepeatCommand) {
        this.endRepeatCommand = endRepeatCommand;
    }

    @Override
    public String getRldKey() {
        return "Repeat";
    }

    public String toString() {
        return "@beginRepeat(" + times + ") loc:" + commandIndex;
    }
}

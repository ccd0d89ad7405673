package robo.script;

import robo.script.command.Command;

/**
 * A named variable; as a command in an expression it reads the variable's value.
 *
 * @param <T> type of the wrapped primitive
 */
public class Variable<T> extends Command {
    private String name;
    /**
     * Kept by reference, so every holder of the same Value sees its changes.
     */
    private Value<T> value;

    public Variable() {
    }

    public Variable(String name) {
        this.name = name;
    }

    public Variable(int lineNumber, String name, Value<T> value) {
        this.lineNumber = lineNumber;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Value<T> getValue() {
        return value;
    }

    public void setValue(Value<T> value) {
        this.value = value;
    }

    /**
     * Same name, with a copy of the value.
     */
    public Variable<T> copy() {
        return new Variable<T>(lineNumber, name, value == null ? null : value.copy());
    }

    /**
     * The name, or the value when there is no name.
     */
    public String toString() {
        return name != null ? name : String.valueOf(value);
    }

    public String toConcreteString() {
        return name + "=" + value;
    }
}

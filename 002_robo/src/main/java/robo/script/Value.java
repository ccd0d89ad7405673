/*
 * Wraps one primitive of any type as a Command, so a literal can travel in the same token stream
 * as commands. It carries an optional line number, can be copied, and compares by wrapped value
 * and runtime class.
 */
package robo.script;

import robo.script.command.Command;

/**
 * Holds a primitive value of type {@code T}.
 *
 * @param <T> type of the wrapped primitive
 */
public class Value<T> extends Command {
    /**
     * May be null; type() and toString() then throw NullPointerException, while equals and
     * hashCode accept it.
     */
    private T primitive;

    public Value(T v) {
        this.primitive = v;
    }

    public Value(int lineNumber, T v) {
        this.primitive = v;
        this.lineNumber = lineNumber;
    }

    public Value(Value<T> v) {
        this.primitive = v.primitive;
        this.lineNumber = v.lineNumber;
    }

    public Class type() {
        return primitive.getClass();
    }

    public T getPrimitive() {
        return primitive;
    }

    public void setPrimitive(T v) {
        this.primitive = v;
    }

    public Value<T> copy() {
        return new Value<T>(this);
    }

    public String toString() {
        return primitive.toString();
    }

    /**
     * Line numbers are ignored, so equal literals from different script lines compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Value)) return false;

        Value other = (Value) o;

        // Different runtime classes are unequal; the check is skipped when either side is null,
        // and the next line settles that case.
        if (primitive != null && other.primitive != null && !this.type().equals(other.type())) return false;

        if (primitive != null ? !primitive.equals(other.primitive) : other.primitive != null) return false;

        return true;
    }

    public int hashCode() {
        return primitive != null ? primitive.hashCode() : 0;
    }
}

/*
 * Holds one literal, possibly negated: an object name with integer parameters. Equality and
 * hashing cover all three parts and compare the array by content, so equal literals work as keys
 * in hash sets and maps.
 */
package robo.script.validation;

import java.util.Arrays;

/**
 * One literal of a validation expression in CNF: an object such as a command key, with its
 * parameters, possibly negated.
 */
public class Literal {
    private String object;
    private boolean negated;
    private int[] parameters;

    public Literal(String object, boolean negated, int[] parameters) {
        this.object = object;
        this.negated = negated;
        this.parameters = parameters;
    }

    public String getObject() {
        return object;
    }

    public boolean isNegated() {
        return negated;
    }

    public int[] getParameters() {
        return parameters;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when i is outside the array, and NullPointerException
     * when there are no parameters.
     */
    public int param(int i) {
        return parameters[i];
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Literal)) return false;
        Literal other = (Literal) o;
        return negated == other.negated && (object == null ? other.object == null : object.equals(other.object))
                && Arrays.equals(parameters, other.parameters);
    }

    public int hashCode() {
        // Mixes the same three parts that equals compares, e.g. a null object that is not negated
        // gives just Arrays.hashCode(parameters).
        return 31 * (31 * (object == null ? 0 : object.hashCode()) + (negated ? 1 : 0)) + Arrays.hashCode(parameters);
    }

    public String toString() {
        // E.g. a negated Move with parameters {2, 3} prints ~Move(2, 3); with null or empty
        // parameters the parentheses are left out.
        return (negated ? "~" : "") + object + (parameters == null || parameters.length == 0 ? "" :
                Arrays.toString(parameters).replace('[', '(').replace(']', ')'));
    }
}

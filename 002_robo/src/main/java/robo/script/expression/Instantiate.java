/*
 * Assignment expression that binds an integer Variable to a Value. setValue both assigns the
 * variable and snapshots the value's primitive, and eval writes that snapshot back before
 * returning it.
 */
package robo.script.expression;

import robo.script.Value;
import robo.script.Variable;

public class Instantiate implements IntegerExpression {

    private Variable<Integer> variable;
    private Value<Integer> value;
    private int primVal;
    private boolean fromStack = false;

    public Instantiate(Variable<Integer> variable, Value<Integer> value) {
        this.variable = variable;
        setValue(value);
        fromStack = false;
    }

    /**
     * Leaves value unset and marks fromStack, so setValue must be called before eval can use the
     * value.
     */
    public Instantiate(Variable<Integer> variable) {
        this.variable = variable;
        fromStack = true;
    }

    public boolean isFromStack() {
        return fromStack;
    }

    public Value<Integer> getValue() {
        return value;
    }

    public void setValue(Value<Integer> value) {
        variable.setValue(value);
        // A null value is snapshotted as 0.
        primVal = value == null ? 0 : value.getPrimitive();
        this.value = value;
    }

    public Variable<Integer> getVariable() {
        return variable;
    }

    public void setVariable(Variable<Integer> variable) {
        this.variable = variable;
    }

    /**
     * Resets value to the snapshot: a value set at 5 and later incremented to 8 reads 5 again
     * after eval.
     */
    public int eval() {
        value.setPrimitive(primVal);
        return primVal;
    }

    public String toString() {
        return variable.getName() + " = " + value;
    }
}

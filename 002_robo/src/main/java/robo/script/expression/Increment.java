package robo.script.expression;

import robo.script.Value;
import robo.script.Values;

/**
 * Expression that hands its one held value to Values.increment on every eval call and returns that
 * result.
 */
public class Increment implements IntegerExpression {

    private Value<Integer> value;

    public Increment(Value<Integer> value) {
        this.value = value;
    }

    public int eval() {
        return Values.increment(value);
    }

    public String toString() {
        return "Increment(" + value + ")";
    }
}

package robo.script.expression;

import robo.script.Value;

/**
 * An operator that can be evaluated: arity gives the argument count it expects, and eval computes
 * an int from those values.
 */
public interface Operator {
    public int arity();
    public int eval(Value... args);
}

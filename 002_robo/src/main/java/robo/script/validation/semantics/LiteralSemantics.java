package robo.script.validation.semantics;

import robo.script.validation.Literal;

/**
 * Interface for literals that contain uninterpreted predicates.
 *
 * @param A A parameter type for the term evaluation function
 */
public interface LiteralSemantics<A> {

	/**
	 * Checks whether the semantics objected implements the semantics
	 * of a given predicate.
	 *
	 * @param name The name of the predicate
	 * @return <code>true</code> if the semantics object implements the
	 * semantics of that literal, <code>false</code> otherwise.
	 */
	public boolean match(String name);

	/**
	 * Evaluates the literal against a certain resource.
	 *
	 * @param lit The literal to be evaluated
	 * @param app The resource that needs to provide the data required to
	 * evaluate the literal
	 * @return <code>true</code> if <code>lit</code> is true, <code>false</code>
	 * otherwise
	 */
	public boolean eval(Literal lit, A app);

}

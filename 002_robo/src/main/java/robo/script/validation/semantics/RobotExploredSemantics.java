/*
 * Asks the counting profiler whether the robot explored the place given by the literal's first two
 * parameters. Negation inverts the answer.
 */
package robo.script.validation.semantics;

import robo.script.hook.CountingProfiler;
import robo.script.validation.Literal;

public class RobotExploredSemantics implements UsageLiteralSemantics {

	@Override
	public boolean match(String name) {
		return "robotExplored".equals(name);
	}

	@Override
	public boolean eval(Literal lit, CountingProfiler usage) {
		return lit.isNegated() ^ usage.robotExplored(lit.param(0), lit.param(1));
	}

}

/*
 * Tests a profiler counter against an inclusive lower bound taken from the literal's first
 * parameter.
 */
package robo.script.validation.semantics;

import robo.script.hook.CountingProfiler;
import robo.script.validation.Literal;

public class MinUsageSemantics implements UsageLiteralSemantics {

	@Override
	public boolean match(String name) {
		return name.startsWith("min");
	}

	@Override
	public boolean eval(Literal lit, CountingProfiler countingProfiler) {
		String object = lit.getObject();
		// Strips the "min" prefix and lowercases the next letter, so minTurns queries the counter
		// named turns.
		String resource = Character.toLowerCase(object.charAt(3)) +
				object.substring(4);
		int n = lit.param(0);

		boolean success = countingProfiler.get(resource) >= n;

		return lit.isNegated() ^ success;
	}

}

/*
 * Tests a profiler counter against an inclusive upper bound taken from the literal's first
 * parameter.
 */
package robo.script.validation.semantics;

import robo.script.hook.CountingProfiler;
import robo.script.validation.Literal;

public class MaxUsageSemantics implements UsageLiteralSemantics {

	@Override
	public boolean match(String name) {
		return name.startsWith("max");
	}

	@Override
	public boolean eval(Literal lit, CountingProfiler countingProfiler) {
		String object = lit.getObject();
		// Drops the three-letter prefix and lowercases the next letter, so maxMoves reads the
		// counter named moves.
		String resource = Character.toLowerCase(object.charAt(3)) +
				object.substring(4);
		int n = lit.param(0);

		boolean success = countingProfiler.get(resource) <= n;

		return lit.isNegated() ^ success;
	}

}

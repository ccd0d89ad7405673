/*
 * Narrows literal semantics to literals evaluated against a counting profiler, such as the usage
 * limits and exploration checks.
 */
package robo.script.validation.semantics;

import robo.script.hook.CountingProfiler;
import robo.script.validation.Literal;

public interface UsageLiteralSemantics extends LiteralSemantics<CountingProfiler> {

	@Override
	public boolean match(String name);

	@Override
	public boolean eval(Literal lit, CountingProfiler countingProfiler);
}

/*
 * Compares the raw script length, including comments and whitespace, with the literal's first
 * parameter as an inclusive limit. Negation inverts the result.
 */
package robo.script.validation.semantics;

import robo.script.Program;
import robo.script.validation.Literal;

public class MaxTotalCharactersSemantics implements ProgramLiteralSemantics {

	@Override
	public boolean match(String name) {
		return name.startsWith("maxTotalCharacters");
	}

	@Override
	public boolean eval(Literal lit, Program program) {
		int n = lit.param(0);
		boolean success = program.getScript().length() <= n;

		return lit.isNegated() ^ success;
	}

}

/*
 * Limits the script's length to the literal's first parameter, ignoring comment lines and
 * whitespace.
 */
package robo.script.validation.semantics;

import java.util.regex.Pattern;

import robo.script.Program;
import robo.script.validation.Literal;

public class MaxCharactersSemantics implements ProgramLiteralSemantics {

	/**
	 * Matches from a '#' at the start of a line up to just before the newline or end of input. A
	 * '#' that follows code on the same line is not removed.
	 */
	private static final Pattern COMMENT = Pattern.compile("^#.*?(?=\\n|\\z)", Pattern.MULTILINE);

	@Override
	public boolean match(String name) {
		return name.startsWith("maxCharacters");
	}

	@Override
	public boolean eval(Literal lit, Program program) {
		int n = lit.param(0);
		String script = program.getScript();
		// Remove comments and whitespace before counting characters
		script = COMMENT.matcher(script).replaceAll("");
		script = script.replaceAll("\\s", "");

		boolean success = script.length() <= n;

		return lit.isNegated() ^ success;
	}

}

/*
 * True when the program defines at least one user procedure; negation inverts the result and the
 * parameters are ignored.
 */
package robo.script.validation.semantics;

import robo.script.Program;
import robo.script.validation.Literal;

public class ProceduresSemantics implements ProgramLiteralSemantics {

	@Override
	public boolean match(String name) {
		return "Procedure".equals(name);
	}

	@Override
	public boolean eval(Literal lit, Program p) {
		return lit.isNegated() ^ (p.countUserProcedures() > 0);
	}

}

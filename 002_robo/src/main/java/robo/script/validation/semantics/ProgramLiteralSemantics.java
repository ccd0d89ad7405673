package robo.script.validation.semantics;

import robo.script.Program;
import robo.script.validation.Literal;

/**
 * Implements the semantics for definition literals, in which the
 * application object is a robo.script.Program instance.
 */
public interface ProgramLiteralSemantics extends LiteralSemantics<Program> {

	/**
	 * Redeclares the inherited methods with the resource type fixed to Program.
	 */
	@Override
	public boolean match(String name);

	@Override
	public boolean eval(Literal lit, Program program);
}

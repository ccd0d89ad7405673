/*
 * Counts procedure-call commands in the program and passes when the count is at most the literal's
 * first parameter, so 3 calls satisfy maxProcedureCalls(3).
 */
package robo.script.validation.semantics;

import robo.script.CommandInfo;
import robo.script.Program;
import robo.script.command.Command;
import robo.script.validation.Literal;

public class MaxProcedureCallsSemantics implements ProgramLiteralSemantics {

	@Override
	public boolean match(String name) {
		return name.startsWith("maxProcedureCalls");
	}

	@Override
	public boolean eval(Literal lit, Program program) {
		int n = 0;

		for (Command command : program.getCommands()) {
			if (CommandInfo.isProcedureCall(command)) {
				n++;
			}
		}

		return lit.isNegated() ^ (n <= lit.param(0));
	}

}

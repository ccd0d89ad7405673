/*
 * Bounds how many commands are procedure calls or basic commands, using the literal's first
 * parameter as an inclusive limit.
 */
package robo.script.validation.semantics;

import robo.script.CommandInfo;
import robo.script.Program;
import robo.script.command.Command;
import robo.script.validation.Literal;

public class MaxCallsSemantics implements ProgramLiteralSemantics {

	@Override
	public boolean match(String name) {
		return name.startsWith("maxCalls");
	}

	@Override
	public boolean eval(Literal lit, Program program) {
		int n = 0;

		for (Command command : program.getCommands()) {
			// A command that passes both tests is still counted only once.
			if (CommandInfo.isProcedureCall(command)
					|| CommandInfo.isBasicCommand(command)) {
				n++;
			}
		}

		return lit.isNegated() ^ (n <= lit.param(0));
	}

}

/*
 * Checks a program-size limit by counting the commands that CommandInfo classes as basic and
 * comparing the count with the literal's first parameter.
 */
package robo.script.validation.semantics;

import robo.script.CommandInfo;
import robo.script.Program;
import robo.script.command.Command;
import robo.script.validation.Literal;

public class MaxBasicCommandsSemantics implements ProgramLiteralSemantics {

	@Override
	public boolean match(String name) {
		return name.startsWith("maxBasicCommands");
	}

	@Override
	public boolean eval(Literal lit, Program program) {
		int n = 0;

		for (Command command : program.getCommands()) {
			if (CommandInfo.isBasicCommand(command)) {
				n++;
			}
		}

		// The bound is inclusive, so 5 basic commands satisfy maxBasicCommands(5).
		return lit.isNegated() ^ (n <= lit.param(0));
	}

}

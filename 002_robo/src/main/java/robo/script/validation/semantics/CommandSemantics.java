/*
 * Decides whether a program contains a given kind of command. The operator names OpAnd, OpOr and
 * OpNot map to the And, Or and Not prototypes, ElseIf maps to a newly built command, and other
 * keywords map to their registered prototypes.
 */
package robo.script.validation.semantics;

import robo.script.CommandInfo;
import robo.script.Program;
import robo.script.command.BeginElseIfCommand;
import robo.script.command.Command;
import robo.script.validation.Literal;

public class CommandSemantics implements ProgramLiteralSemantics {

	@Override
	public boolean match(String name) {
		return "OpAnd".equals(name) ||
				"OpOr".equals(name) ||
				"OpNot".equals(name) ||
				"ElseIf".equals(name) ||
				CommandInfo.isKeyword(name);
	}

	@Override
	public boolean eval(Literal lit, Program p) {
		// A missing program yields false, even when the literal is negated.
		if (p == null) {
			return false;
		}
		String cmdString = lit.getObject();
		Command queryCmd;

		switch (cmdString) {
		case "OpAnd":
			queryCmd = CommandInfo.prototypes.get("And");
			break;
		case "OpOr":
			queryCmd = CommandInfo.prototypes.get("Or");
			break;
		case "OpNot":
			queryCmd = CommandInfo.prototypes.get("Not");
			break;
		case "ElseIf":
			// ElseIf does not use the prototype table and builds its query command directly.
			queryCmd = new BeginElseIfCommand(-1, null, true);
			break;
		default:
			queryCmd = CommandInfo.prototypes.get(cmdString);
			break;
		}

		return lit.isNegated() ^ p.contains(queryCmd);
	}

}

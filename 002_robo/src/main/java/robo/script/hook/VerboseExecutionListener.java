package robo.script.hook;

import java.util.List;

import robo.script.Program;
import robo.script.Value;
import robo.script.command.Command;
import robo.world.World;

/**
 * Listens for script execution and prints all events to standard output.
 *
 * This listener can be used as a debugging tool.
 */
public class VerboseExecutionListener implements ExecutionListener {
	@Override
	public void programStart(Program program, World initialState) {
		System.out.println("programStart, program = " + program); //$NON-NLS-1$
	}

	@Override
	public void programEnd(Program program, World terminalState) {
		// The end event prints the terminal world, not the program.
		System.out.println("programEnd, world = " + terminalState); //$NON-NLS-1$
	}

	@Override
	public void commandStart(Command cmd, World currentState) {
		// The labels "cmdStart = " and "cmdEnd   = " have equal width, so matching start and end
		// lines align.
		System.out.println("cmdStart = " + cmd); //$NON-NLS-1$
	}

	@Override
	public void commandEnd(Command cmd, List<Value<Integer>> args, World currentState) {
		// args are the actual argument values of the finished command.
		System.out.println("cmdEnd   = " + cmd + ", " + args); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

package robo.script.hook;

import java.util.List;

import robo.script.Program;
import robo.script.Value;
import robo.script.command.Command;
import robo.world.World;

/**
 * Interface for listeners which can receive callbacks during program execution.
 */
public interface ExecutionListener {
	/**
	 * Called when execution of a command is about to start.
	 * @param cmd the command about to be executed
	 * @param currentState state of the world before execution of the command
	 */
	public void commandStart(Command cmd, World currentState);
	
	/**
	 * Called when execution of a command ends.
	 * @param cmd the command finishing execution
	 * @param args actual arguments of the command
	 * @param currentState state of the world after execution of the command
	 */
	public void commandEnd(Command cmd, List<Value<Integer>> args, World currentState);
	
	/**
	 * Called when program execution starts.
	 * @param program the program about to be executed
	 * @param initialState initial state of the world
	 */
	public void programStart(Program program, World initialState);
	
	/**
	 * Called when program execution ends.
	 * @param program the program being executed
	 * @param terminalState final state of the world
	 */
	public void programEnd(Program program, World terminalState);
}

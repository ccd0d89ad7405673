/*
 * Runs a robot script one command at a time, paced by repeated calls to update that pass in
 * elapsed virtual time. A stack of Frame objects holds the call state: each frame has a signature,
 * a pointer to its next command and an operand stack for expressions. performCommand acts on a
 * command according to its runtime type: it changes the World, asks the monitor for an animation
 * timeout, and pushes a result while its frame is inside an expression. doUpdate waits out that
 * timeout in wait, finishes the previous command's delayed effects, and then takes the next
 * command from the interactive queue or from the top frame. A program-mode VM does nothing until
 * startProgram pushes the main frame. A run ends through the controller's stop action at an
 * EndCommand, when the main frame runs out of commands, or when a command, heap or call-stack
 * limit is reached.
 */
package robo.script;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import robo.Controller;
import robo.ResourceManager;
import robo.gui.IMonitor;
import robo.script.command.AssignmentCommand;
import robo.script.command.Command;
import robo.script.command.CustomCallCommand;
import robo.script.command.EndCommand;
import robo.script.command.ExpressionMarker;
import robo.script.command.FlipCoin;
import robo.script.command.GripperEatCommand;
import robo.script.command.GripperGetCommand;
import robo.script.command.GripperPutCommand;
import robo.script.command.IfThenElseCommand;
import robo.script.command.InstantiateCommand;
import robo.script.command.IntegerExpressionCommand;
import robo.script.command.JumpCommand;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveCompassCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.command.PaintBlack;
import robo.script.command.PaintWhite;
import robo.script.command.PopStackCommand;
import robo.script.command.ReturnCommand;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.script.command.SeeCommand;
import robo.script.command.ShowIntCommand;
import robo.script.command.StopPaint;
import robo.script.expression.False;
import robo.script.expression.Instantiate;
import robo.script.expression.Operator;
import robo.script.expression.True;
import robo.script.hook.ExecutionListener;
import robo.util.random.MersenneTwisterFast;
import robo.world.Robot;
import robo.world.TileMap;
import robo.world.World;

public class VisualVM {
	private Program program;
	/**
	 * Call frames; the top frame is the one executing, and in program mode the bottom frame runs
	 * Program.MAIN_PROC.
	 */
	private Stack<Frame> frameStack;
	/** Global variables, looked up case-insensitively by {@link #getHeapVar(String)}. */
	private HashMap<String,Value<Integer>> heap;
	/**
	 * Source of the 0 or 1 pushed by FlipCoin.
	 */
	private MersenneTwisterFast random;
	private ImageIcon executeIcon, pauseIcon, stopIcon;
	/**
	 * started gates update entirely; paused or stopped make doUpdate return early; doStep lets
	 * step mode run until a command with a nonzero timeout has been performed.
	 */
	private boolean started, paused, stopped, doStep;
	/**
	 * Virtual milliseconds left before the next command may run, taken from the timeout returned
	 * by performCommand.
	 */
	private long wait;
	private Mode currentMode;
	/**
	 * FIFO of commands for interactive mode; appendCommand adds to it and doUpdate polls it, both
	 * while holding this object's lock.
	 */
	private LinkedList<Command> commandQueue;
	/**
	 * Last command fetched; the next doUpdate reads it again to finish collision messages, gripper
	 * item handling and paint switching after the animation's wait.
	 */
	private Command currentCommand;
	/**
	 * Values popped through popValue during the current command, in push order, handed to each
	 * listener's commandEnd.
	 */
	private List<Value<Integer>> lastArgs;
	/**
	 * Robot position before (1) and after (2) the current command, used to paint the path the
	 * robot crossed.
	 */
	private int robotX1, robotY1, robotX2, robotY2;
	/**
	 * Deferred paint work: the path repaint, and the paint animation that follows a colour change,
	 * both handled at the start of the next doUpdate.
	 */
	private boolean updateWorldPaint, switchToWhite, switchToBlack;

	public enum Mode {
		run, step, interactive
	}
	

	/*** Allows for all timed functions to be sped up or slowed down. */
	private double timeDilatation = 1d;
	/**
	 * Smallest nonzero wait; a command returning it ends the current update pass, so step mode and
	 * the executed-line display can stop on that command.
	 */
	private final long MIN_STEPPABLE_TIMEOUT = 1l;
	
	/*** If the program gets terminated from the end of the program. */
	public static final int PROGRAM_FINISHED = 0xdeadbeaf;

	/**
	 * Virtual milliseconds to let pass before the first command; while it is positive doUpdate
	 * only counts it down.
	 */
	private long startDelay = 0l;
	
	/*** The cause of the program termination. */
	public enum Termination {
		normal,
		maxCommandsExceeded,
		maxHeapExceeded,
		maxCallStackExceeded
	}

	/**
	 * Set just before each doStopAction call, so it reports why the last run ended.
	 */
	private Termination termination;

	/*** Maximum number of commands that can be executed during the run of a program. */
	private int maxCommandsToExecute = -1;

	/**
	 * A negative value disables the limit; unlike the command and heap limits, zero still counts
	 * as a limit here.
	 */
	private int maxCallStackSize = -1;
	/**
	 * Any value of 0 or less disables the limit; the limit counts distinct global names held in
	 * heap.
	 */
	private int maxHeapSize = -1;
	/*** Number of Commands that have been executed. */
	private int commandsExecuted = 0;
	/*** Limit of consecutive updates performed within one call of {@link #update(long)}. */
	private int MAX_RECURSIVE_UPDATE = 100;
	/**
	 * Shared by update's loop and by doUpdate's recursion, so the two together stay near
	 * MAX_RECURSIVE_UPDATE passes per update call.
	 */
	private int recursiveUpdateCount = 0;
	/**
	 * Cap on messages shown through showMessage; runTimeMessageCount counts those already shown.
	 */
	private int maxRuntimeMessages = 150;
	private int runTimeMessageCount = 0;
	
	
	/**
	 * Interactive VM: it starts out already started, with a root frame that has no signature, so
	 * commands come only from the queue fed by appendCommand.
	 */
	public VisualVM() {
		currentMode = Mode.interactive;
		commandQueue = new LinkedList<Command>();
		timeDilatation = Controller.getInstance().getRunPanel().getTimeDilatation();

		started = true; 
		paused = false; 
		stopped = false;
		commandsExecuted = 0;
		frameStack = new Stack<Frame>(); 
		frameStack.push(new Frame(null, null, 0));
		heap = new HashMap<String,Value<Integer>>(); 
		random = new MersenneTwisterFast();
	}
	
	/**
	 * Program-mode VM: created stopped and not started, so update returns at once until
	 * startProgram is called.
	 */
	public VisualVM(Program program) {
		currentMode = Mode.run;
		this.program = program;
		frameStack = new Stack<Frame>(); 
		heap = new HashMap<String,Value<Integer>>(); 
		random = new MersenneTwisterFast();
		timeDilatation = Controller.getInstance().getRunPanel().getTimeDilatation();
		final ResourceManager rm = Controller.getInstance().getResourceManager();
		executeIcon = rm.getImageIcon("execute"); pauseIcon = rm.getImageIcon("pause");
		stopIcon = rm.getImageIcon("stop"); started = false; stopped = true; paused = false;
		commandsExecuted = 0;
	}
	
	public Program getProgram() {
		return program;
	}
	
	public void setProgram(Program program) {
		this.program = program;
	}
	
	public int getMaxCommandsToExecute() {
		return maxCommandsToExecute;
	}

	public void setMaxCommandsToExecute(int maxCommandsToExecute) {
		this.maxCommandsToExecute = maxCommandsToExecute;
	}
	
	public int getMaxCallStackSize() {
		return maxCallStackSize;
	}

	public void setMaxCallStackSize(int maxCallStackSize) {
		this.maxCallStackSize = maxCallStackSize;
	}
	
	public int getMaxRuntimeMessages() {
		return maxRuntimeMessages;
	}

	public void setMaxRuntimeMessages(int maxRuntimeMessages) {
		this.maxRuntimeMessages = maxRuntimeMessages;
	}
	
	/*** @return the current program execution mode */
	public Mode getCurrentMode() {
		return currentMode;
	}

	/*** Sets the current program mode to the given {@link Mode} [mode]. */
	public void setCurrentMode(Mode currentMode) {
		this.currentMode = currentMode;
	}
	
	/** @return true if in interactive mode */
	public boolean isInteractiveMode() {
		return currentMode == Mode.interactive;
	}

	/*** @return true if the VM is running; false, otherwise */
	public boolean isRunning() {
		// Reads only the paused flag, so a VM that is stopped but not paused also reports true.
		return !paused;
	}
	
	/*** @return true if the VM is paused; false, otherwise */
	public boolean isPaused() {
		return paused;
	}
	
	/*** @return true if the VM is stopped; false, otherwise */
	public boolean isStopped() {
		return stopped;
	}

	public long getWait() {
		return wait;
	}
	
	/**
	* * @return the symbol for why the program terminated
	**/
	public Termination getTermination() {
		return termination;
	}

	/*** @return the current stack as a {@link Stack} of {@link Frame}s */
	public Stack<Frame> getFrameStack() {
		return frameStack;
	}
	
	/*** Perform the given {@link Command} [cmd]. */
	private long performCommand(final Command cmd) {
		// Returns the virtual milliseconds the command's animation takes. A result of 0 lets
		// doUpdate run the next command in the same pass.
		final Controller controller = Controller.getInstance();
		// Check resource bounds and quit if exceeded:
		if (maxCommandsToExecute > 0 && commandsExecuted >= maxCommandsToExecute) {
			// Both limits are checked before the counter goes up. With a limit of 3, the fourth
			// command stops the program without being performed, and returning 0 leaves wait at
			// zero.
			termination = Termination.maxCommandsExceeded;
			doStopAction(); return 0l;
		}
		// Check if exceeding heapSpace:
		if (maxHeapSize > 0 && heap.size() >= maxHeapSize) {
			// The check runs before each command. With maxHeapSize 2, the command after the one
			// that creates the second global name ends the run.
			termination = Termination.maxHeapExceeded;
			doStopAction(); return 0l;
		}
		// Remember command execution for counter:
		commandsExecuted++;
		// Remember the arguments for the command execution listeners:
		lastArgs = new LinkedList<Value<Integer>>();
		final World world = controller.getWorld();
		final Robot robot = world.getRobot();
		final IMonitor monitor = controller.getMonitor();
		// The start cell is recorded before the command moves the robot; paint commands colour
		// this cell and the path repaint starts from it.
		robotX1 = robot.getX(); robotY1 = robot.getY();
		for (final ExecutionListener executionListener : executionListeners) {
			executionListener.commandStart(cmd, world);
		}
		long timeout = 0l;
		boolean doEnd = false;
		// Captured once: even after a call pushes a new frame, the rest of this method still works
		// on the caller's frame.
		final Frame currentFrame = frameStack.peek();
		// Markers switch inExpression on the frame. A command pushes its result only while the
		// flag is set, so the same command used as a statement leaves the operand stack unchanged.
		if (cmd instanceof ExpressionMarker.BeginExpressionMarker) {
			currentFrame.inExpression = true;
		}
		else if (cmd instanceof ExpressionMarker.EndExpressionMarker) {
			currentFrame.inExpression = false;
		}
		else if (cmd instanceof ShowIntCommand) {
			final ShowIntCommand sic = (ShowIntCommand) cmd;
			// The value is popped, shown at the current command's line and, inside an expression,
			// pushed back so it passes straight through.
			final int i = popValue(); sic.setAmount(i);
			controller.getRunPanel().showMessage(""+i, currentCommand.getLineNumber());
			if (currentFrame.inExpression) { // in expr
				pushValue(i);
			} // end if in expression
		} else if (cmd instanceof MoveForwardCommand) {
			final int amount = popValue(); ((MoveForwardCommand)cmd).setAmount(Variables.iVar(null, amount));
			// The world reports how far the robot actually got; that distance is animated by the
			// monitor and becomes the expression's value instead of the requested amount.
			final int actualAmount = world.moveRobotForward(amount);
			((MoveForwardCommand)cmd).setActualAmount(actualAmount);
			timeout = monitor.moveRobotForward(amount, actualAmount);
			if (currentFrame.inExpression) { // in expr
				pushValue(actualAmount);
			} // end if in expression
		} else if (cmd instanceof MoveBackwardCommand) {
			final int amount = popValue(); ((MoveBackwardCommand)cmd).setAmount(Variables.iVar(null, amount));
			final int actualAmount = world.moveRobotBackward(amount);
			((MoveBackwardCommand)cmd).setActualAmount(actualAmount);
			timeout = monitor.moveRobotBackward(amount, actualAmount);
			if (currentFrame.inExpression) { // in expr
				pushValue(actualAmount);
			} // end if in expression
		} else if (cmd instanceof RotateRightCommand) {
			final int amount = popValue(); ((RotateRightCommand)cmd).setAmount(amount);
			// The amount counts quarter turns, so 2 turns the robot 180 degrees; the turn count,
			// not the degrees, is the expression's value.
			final int deg = amount*90;
			world.rotateRobotRight(deg);
			timeout = monitor.rotateRobotRight(deg);
			if (currentFrame.inExpression) { // in expr
				pushValue(amount);
			} // end if in expression
		} else if (cmd instanceof RotateLeftCommand) {
			final int amount = popValue(); ((RotateLeftCommand)cmd).setAmount(amount);
			final int deg = amount*90;
			world.rotateRobotLeft(deg);
			timeout = monitor.rotateRobotLeft(deg);
			if (currentFrame.inExpression) { // in expr
				pushValue(amount);
			} // end if in expression
		} else if (cmd instanceof MoveCompassCommand) {
			final MoveCompassCommand mcc = (MoveCompassCommand) cmd;
			// Turns to face the target direction by a signed clockwise angle, then moves forward.
			// Facing EAST with target north gives -90, a left quarter turn; a matching direction
			// gives 0. The rotation's timeout is passed into the monitor's move call, which
			// returns the timeout used.
			final int currentOrientation = robot.getOrientation();
			int rotateClockWise = 0;
			switch (currentOrientation) {
			case Robot.NORTH:
				switch (mcc.getDirection()) {
				case north: rotateClockWise = 0; break;
				case south: rotateClockWise = 180; break;
				case east: rotateClockWise = 90; break;
				case west: rotateClockWise = -90; break;
				} // end switch
				break;
			case Robot.EAST:
				switch (mcc.getDirection()) {
				case north: rotateClockWise = -90; break;
				case south: rotateClockWise = 90; break;
				case east: rotateClockWise = 0; break;
				case west: rotateClockWise = 180; break;
				} // end switch
				break;
			case Robot.SOUTH:
				switch (mcc.getDirection()) {
				case north: rotateClockWise = 180; break;
				case south: rotateClockWise = 0; break;
				case east: rotateClockWise = -90; break; 
				case west: rotateClockWise = 90; break;
				} // end switch
				break;
			case Robot.WEST:
				switch (mcc.getDirection()) {
				case north: rotateClockWise = 90; break;
				case south: rotateClockWise = -90; break;
				case east: rotateClockWise = 180; break;
				case west: rotateClockWise = 0; break;
				} // end switch
				break;
			} // end switch
			mcc.setActualRotateClockwise(rotateClockWise);
			world.rotateRobotRight(rotateClockWise);
			timeout = monitor.rotateRobotRight(rotateClockWise);
			final int amount = popValue(); mcc.setAmount(Variables.iVar(null, amount));
			final int actualAmount = world.moveRobotForward(amount);
			mcc.setActualAmount(actualAmount);
			timeout = monitor.moveRobotForward(timeout, amount, actualAmount);
			if (currentFrame.inExpression) { // in expr
				pushValue(actualAmount);
			} // end if in expression
		} else if (cmd instanceof SeeCommand) {
			final SeeCommand sc = (SeeCommand) cmd;
			// Only left and right looks have an animation; any other direction takes the minimum
			// timeout.
			if (SeeCommand.Direction.left == sc.getDirection()) {
				timeout = monitor.robotSeeLeft();
			} else if (SeeCommand.Direction.right == sc.getDirection()) {
				timeout = monitor.robotSeeRight();
			} else timeout = MIN_STEPPABLE_TIMEOUT;
			if (currentFrame.inExpression) { // in expr
				final Point p = robot.lookAt(sc);
				final TileMap map = world.getMap();
				// beacon and obstacle test the single cell returned by lookAt, while white, black
				// and clear use the world's range tests along the direction.
				switch (sc.getSubject()) {
				case beacon: currentFrame.valueStack.push(Values.i(map.containsBeacon(p.x, p.y)));
					break;
				case white: currentFrame.valueStack.push(Values.i(world.rangeColor(sc.getDirection(), Robot.Paint.white)));
					break;
				case black: currentFrame.valueStack.push(Values.i(world.rangeColor(sc.getDirection(), Robot.Paint.black)));
					break;
				case obstacle: 
					currentFrame.valueStack.push(Values.i(!map.isClear(p.x, p.y)));
					break;
				case clear: currentFrame.valueStack.push(Values.i(world.rangeClear(sc.getDirection())));
					break;
				}				
			}
		} else if (cmd instanceof Value) {
			// A literal is converted to an integer value and pushed whether or not the frame is
			// inside an expression.
			currentFrame.valueStack.push(Values.asIntValue((Value<?>)cmd));
		} else if (cmd instanceof PaintWhite) {
			// Three cases: with paint off, start painting the current cell; with the same colour
			// already active, show a message and yield 0; with another colour, play the paint-off
			// animation now and set switchToWhite so the next doUpdate plays the paint animation
			// before another command runs.
			if (robot.getPaintMode() == Robot.Paint.off) {
				robot.setPaintMode(Robot.Paint.white);
				controller.getWorld().getMap().paint(robotX1, robotY1, Robot.Paint.white);
				timeout = monitor.robotPaint();
				if (currentFrame.inExpression) pushValue(1);
			} else if (robot.getPaintMode() == Robot.Paint.white) {
				showMessage("robo.message.AlreadyPaintWhite", cmd.getLineNumber());
				if (currentFrame.inExpression) pushValue(0);
			} else {
				timeout = monitor.robotPaintOff();
				robot.setPaintMode(Robot.Paint.white);
				controller.getWorld().getMap().paint(robotX1, robotY1, Robot.Paint.white);
				switchToWhite = true;
				if (currentFrame.inExpression) pushValue(1);
			}
		} else if (cmd instanceof PaintBlack) {
			// Same three cases as PaintWhite, using black and switchToBlack.
			if (robot.getPaintMode() == Robot.Paint.off) {
				robot.setPaintMode(Robot.Paint.black);
				controller.getWorld().getMap().paint(robotX1, robotY1, Robot.Paint.black);
				timeout = monitor.robotPaint();
				if (currentFrame.inExpression) currentFrame.valueStack.push(Values.i(1));
			} else if (robot.getPaintMode() == Robot.Paint.black) {
				showMessage("robo.message.AlreadyPaintBlack", cmd.getLineNumber());
				if (currentFrame.inExpression) pushValue(0);
			} else {
				timeout = monitor.robotPaintOff();
				robot.setPaintMode(Robot.Paint.black);
				controller.getWorld().getMap().paint(robotX1, robotY1, Robot.Paint.black);
				switchToBlack = true;
				if (currentFrame.inExpression) pushValue(1);
			}
		} else if (cmd instanceof StopPaint) {
			// Stopping while not painting yields 0 and has no animation; otherwise painting stops
			// and the command yields 1.
			if (robot.getPaintMode() == Robot.Paint.off) {
				showMessage("robo.message.AlreadyStopPainting", cmd.getLineNumber());
				if (currentFrame.inExpression) pushValue(0);
			} else {
				timeout = monitor.robotPaintOff();
				robot.setPaintMode(Robot.Paint.off);
				if (currentFrame.inExpression) pushValue(1);	
			}
		} else if (cmd instanceof GripperGetCommand) {
			// Each failure shows its message and yields 0, and success yields 1; the gripper
			// animation runs for every outcome, with eval passed to the monitor.
			final World.GripperGetEval eval = world.gripperGet();
			if (eval == World.GripperGetEval.againstObstacle) {
				showMessage("robo.message.GripperGetAgainstObstacle", cmd.getLineNumber());
				if (currentFrame.inExpression) pushValue(0);
			} else if (eval == World.GripperGetEval.noBeacon) {
				showMessage("robo.message.GripperGetNoBeacon", cmd.getLineNumber());
				if (currentFrame.inExpression) pushValue(0);
			} else if (eval == World.GripperGetEval.alreadyBeacon) {
				showMessage("robo.message.GripperGetAlreadyBeacon", cmd.getLineNumber());
				if (currentFrame.inExpression) pushValue(0);
			} else if (currentFrame.inExpression) pushValue(1);

			timeout = monitor.robotGripperGet(eval);
		} else if (cmd instanceof GripperEatCommand) {
			// Checked for obstacle and missing beacon only. The eaten beacon is removed from the
			// world by the next doUpdate, after this animation's wait.
			final World.GripperGetEval eval = world.gripperEat();
			if (eval == World.GripperGetEval.againstObstacle) {
				showMessage("robo.message.GripperGetAgainstObstacle", cmd.getLineNumber());
				if (currentFrame.inExpression) pushValue(0);
			} else if (eval == World.GripperGetEval.noBeacon) {
				showMessage("robo.message.GripperGetNoBeacon", cmd.getLineNumber());
				if (currentFrame.inExpression) pushValue(0);
			} else if (currentFrame.inExpression) pushValue(1);

			timeout = monitor.robotGripperGet(eval);
		} else if (cmd instanceof GripperPutCommand) {
			final World.GripperPutEval eval = world.gripperPut();
			if (eval == World.GripperPutEval.againstObstacle) {
				showMessage("robo.message.GripperPutAgainstObstacle", cmd.getLineNumber());
				if (currentFrame.inExpression) pushValue(0);
			} else if (eval == World.GripperPutEval.noBeacon) {
				showMessage("robo.message.GripperPutNoBeacon", cmd.getLineNumber());
				if (currentFrame.inExpression) pushValue(0);
			} else if (currentFrame.inExpression) pushValue(1);
			timeout = monitor.robotGripperPut(eval);
		} else if (cmd instanceof IntegerExpressionCommand) {
			((IntegerExpressionCommand) cmd).getIntegerExpression().eval();
		} else if (cmd instanceof JumpCommand) {
			// Steppable jumps take the minimum timeout so they end the pass and show up when
			// stepping; other jumps run on in the same pass.
			final JumpCommand jumpCommand = (JumpCommand) cmd;
			jump(jumpCommand);
			if (jumpCommand.isSteppable()) {
				timeout = MIN_STEPPABLE_TIMEOUT;
			}
		} else if (cmd instanceof ReturnCommand) {
			// Jumps to the command count of this frame's signature, one past the last command.
			// With 5 commands the pointer becomes 4, doUpdate raises it to 5, and the scope check
			// then pops the frame.
			final int size = program.getCommands(currentFrame.signature).size();
			jump(new JumpCommand(cmd.getLineNumber(), size, JumpCommand.Mode.absolute, true));
			// Returns without a positive line number take no time.
			timeout = cmd.getLineNumber() > 0 ? MIN_STEPPABLE_TIMEOUT : 0l;
			// The top operand, if any, becomes the return value on the calling frame's stack.
			if (!currentFrame.valueStack.isEmpty()) {
				final Value<Integer> value = currentFrame.valueStack.pop();
				if (currentFrame.context != null) {
					currentFrame.context.valueStack.push(value);
				} // end if there is a context frame
			} // end if there a value to push
		} else if (cmd instanceof IfThenElseCommand) {
			// The command chooses which jump to take, given this frame's operand stack.
			jump(((IfThenElseCommand) cmd).getCommand(currentFrame.valueStack));
		} else if (cmd instanceof InstantiateCommand) {
			final Instantiate instantiate = ((InstantiateCommand)cmd).getInstantiation();
			// A value taken from the stack is set on the instantiation before it is evaluated.
			if (instantiate.isFromStack()) {
				final Value<Integer> value = Values.i(popValue());
				instantiate.setValue(value);
			} // end if isFromStack()
			instantiate.eval();
		} else if (cmd instanceof Operator) {
			final Operator op = (Operator) cmd;
			// The stack top becomes the last argument: for a - b, a is pushed and then b, so args
			// is [a, b]. These pops bypass popValue, so operands are not recorded in lastArgs.
			final Value[] args = new Value[op.arity()];
			for (int i = op.arity() - 1; i >= 0; i--) {
				args[i] = currentFrame.valueStack.pop();
			}
			currentFrame.valueStack.push(Values.i(op.eval(args)));
		} else if (cmd instanceof True) {
			currentFrame.valueStack.push(Values.i(true));	
		} else if (cmd instanceof False) {
			currentFrame.valueStack.push(Values.i(false));	
		} else if (cmd instanceof FlipCoin) {
			currentFrame.valueStack.push(Values.i(random.nextInt(2)));
			timeout = monitor.robotFlipCoin();
		} else if (cmd instanceof PopStackCommand) {
			// nothing to do
		} else if (cmd instanceof AssignmentCommand) {
			// A parameter of the current frame takes precedence over a global with the same name.
			String varname = ((AssignmentCommand)cmd).getVarname();
			if (currentFrame.signature.hasParam(varname)) {
				currentFrame.signature.getParam(varname).setValue(Values.i(popValue()));
			} else {
				// The global keeps the spelling it was first written with, as getHeapVar matches
				// names ignoring case.
				for (String var : heap.keySet()) if (var.equalsIgnoreCase(varname)) varname = var;
				heap.put(varname, Values.i(popValue()));
			} // end if is parameter
			timeout = MIN_STEPPABLE_TIMEOUT;
		} else if ((cmd instanceof Variable)) {
			// Lookup order is parameter, then global matched ignoring case, then 0. A missing name
			// is not added to the heap. A parameter is pushed as a new integer value, while a
			// global pushes the Value object the heap holds.
			final String name = ((Variable) cmd).getName();
			if (currentFrame.signature.hasParam(name)) { // is param
				final Value val = currentFrame.signature.getParam(name).getValue();
				currentFrame.valueStack.push(Values.i(Values.asInt(val)));
		    } else if (getHeapVar(name) != null) { // is global
				currentFrame.valueStack.push(getHeapVar(name));
		    } else { // push zero
		    	currentFrame.valueStack.push(Values.i(0));
		    }
		
		} else if (cmd instanceof CustomCallCommand) {
			final CustomCallCommand customCall = (CustomCallCommand) cmd;
			// Parameters are filled on the signature copy, last argument first, because the last
			// argument was pushed last: for f(a, b) the value of b is popped into parameter 1. The
			// new frame starts at 0, and its context is the caller so that a return can hand back
			// a value.
			final Program.Signature newSig = customCall.getSignature().copy();
			final ArrayList<Variable> args = customCall.getArguments(); 
			if (args != null) {
				// assign the popped values to the parameters, last one first:
				ArrayList<Variable> params = newSig.getParams();
				for (int i = args.size()-1; i >= 0; i--) {
					int val = popValue();
					params.get(i).setValue(Values.i(val));
				} // end for all arguments
			} // end if there are any arguments to add
			// NOTE: never copy the command pointer of the parent!
			final Frame newFrame = new Frame(currentFrame, newSig, 0);

			// The frame is not pushed if this would exceed maxCallStackSize; the run is stopped
			// instead.
			pushFrame(newFrame);
			// Calls whose identifier starts with "!" take no time and run on in the same pass.
			if (!customCall.getIdentifier().startsWith("!")) {
				timeout = MIN_STEPPABLE_TIMEOUT;
			}
		} else if ((cmd instanceof EndCommand)) {
			// Stopping is deferred so listeners still get commandEnd for the EndCommand.
			doEnd = true;
			timeout = MIN_STEPPABLE_TIMEOUT;
		}
		// remember new position:
		robotX2 = robot.getX(); robotY2 = robot.getY();
		// check for repaint:
		if ((robotX1 != robotX2 || robotY1 != robotY2) && robot.getPaintMode() != Robot.Paint.off) {
			// The robot moved while painting. The path between the two positions is painted at the
			// start of the next doUpdate, once the move animation's wait has passed.
			updateWorldPaint = true;
		}
		for (final ExecutionListener executionListener : executionListeners) {
			executionListener.commandEnd(cmd, lastArgs, world);
		}
		// Executed AFTER executionListener!
		if (doEnd) {
			termination = Termination.normal;
			doStopAction();
		}
		return timeout;
	}

	/**
	 * The key is turned into a label by the resource manager; once maxRuntimeMessages messages
	 * have been shown, later ones are dropped.
	 */
	private void showMessage(String msg, int line) {
		if (runTimeMessageCount < maxRuntimeMessages) {
			final Controller controller = Controller.getInstance();
			final ResourceManager rm = Controller.getInstance().getResourceManager();
			controller.getRunPanel().showMessage(rm.getLabel(msg), line);
			runTimeMessageCount++;
		}
	}

	private void pushFrame(Frame frame) {
		// Size is compared before the push: with a limit of 3, a stack of 3 frames grows to 4, and
		// the next call stops the run.
		if (maxCallStackSize < 0 || frameStack.size() <= maxCallStackSize) {
			frameStack.push(frame);
		} else {
			termination = Termination.maxCallStackExceeded;
			doStopAction();
		}
	}

	private void jump(JumpCommand jc) {
		if (jc.isAbsolute()) {
			// Targets are stored minus one because doUpdate increments commandPointer after every
			// command. An absolute jump to 7 leaves 6, then 7 runs. A relative jump of 1 continues
			// with the next command, and a jump of 0 repeats the current one.
			frameStack.peek().commandPointer = jc.getJump() - 1;
		} else {
			frameStack.peek().commandPointer += (jc.getJump()-1);
		}
	}

	/**
	* @param varname the name of the variable to return from the
	*        heap. This is case-insensitive.
	**/
	public Value<Integer> getHeapVar(String varname) {
		// A linear scan over every global name comparing without case, so "Count" finds a value
		// stored as "count".
		if (heap == null || varname == null) {
			return null;
		}
		for (String var : heap.keySet()) { // case-insensitive search
			if (varname.equalsIgnoreCase(var)) {
				return heap.get(var);
			} // end if equal
		} 
		return null;
	}


	

	/*** Listeners notified about program and command execution. */
	private ArrayList<ExecutionListener> executionListeners = new ArrayList<ExecutionListener>();
	
	/**
	 * Appends the given command to the queue of commands executed in
	 * interactive mode.
	 * @param c the {@link robo.script.command.Command} to append to the queue.
	 */
	public synchronized void appendCommand(Command c) {
		// Synchronized with the poll in doUpdate, so commands may be appended from another thread.
		commandQueue.add(c);
	}
	
	public synchronized void step() {
		// Switches to step mode and allows execution up to and including the next command that
		// takes time.
		doStep = true; currentMode = Mode.step;
	}
	
	public void startProgram(long delay) {
		// Must be set before startProgram, because update skips its loop while the delay is
		// positive.
		startDelay = delay; startProgram();
	}
	
	public void startProgram() {
		// Any earlier call state is discarded; the main procedure starts at its first command.
		frameStack.clear();
		pushFrame(new Frame(null, Program.MAIN_PROC, 0));

		paused = false; stopped = false; timeDilatation = Controller.getInstance().getRunPanel().getTimeDilatation();
		final Controller controller = Controller.getInstance();
		final World world = controller.getWorld();
		for (final ExecutionListener executionListener : executionListeners) {
			executionListener.programStart(program, world);
		}
		// started is set last, so update does nothing until the listeners have been told the
		// program started.
		commandsExecuted = 0; started = true;
	}
	
	private void fireExecutionListenerProgramEnd() {
		final Controller controller = Controller.getInstance();
		final World world = controller.getWorld();
		for (final ExecutionListener executionListener : executionListeners) {
			executionListener.programEnd(program, world);
		}		
	}
	
	public void pause() {
		// doUpdate returns before decrementing wait, so the remaining animation time is kept for
		// resumeExe.
		paused = true;
	}
	
	/*** NOTE: Listeners are notified! */
	public void stopExe() {
		// Sets stopped, notifies listeners of program end, then clears started so update returns
		// at once.
		stopped = true; fireExecutionListenerProgramEnd(); started = false;
	}
	
	private void doStopAction() {
		final Controller controller = Controller.getInstance();
		final ResourceManager rm = Controller.getInstance().getResourceManager();
		// Fires the controller's stop action with this VM as source and PROGRAM_FINISHED as event
		// id, then shows the termination label in the status bar.
		controller.getStopAction().actionPerformed(new ActionEvent(this, PROGRAM_FINISHED, ""));
		controller.getStatusBar().setMainLabel(new JLabel(rm.getLabel("robo.message.ProgramTerminated"), stopIcon, JLabel.LEFT));
	}
	
	public void resumeExe() {
		paused = false;
	}
	
	/**
	* Pops the current {@link Value<Integer>} from the value stack in the
	* top VM frame and answers with it as a Java integer. If no value is
	* present, 0 will be answered.
	* @return the current {@link Value<Integer>} from the value stack of
	*         top VM frame.
	**/
	public int popValue() {
	    // An empty stack yields 0. Each value goes to the front of lastArgs, so popping b then a
	    // leaves [a, b]. lastArgs is only created in performCommand, so it must already be set
	    // when this runs.
	    final Frame currentFrame = this.frameStack.peek();
	    final int i = currentFrame.valueStack.isEmpty() ? 0 : currentFrame.valueStack.pop().getPrimitive();
	    lastArgs.add(0, Values.i(i));
		return i;
	}

	public void pushValue(int val) {
		frameStack.peek().valueStack.push(Values.i(val));
	}
	
	/**
	 * Sets the time dilatation factor for the virtual machine.
	 * @param td the new time dilatation factor.
	 */
	public void setTimeDilatation(double td) {
		timeDilatation = td;
	}
	
	/** @param el the {@link ExecutionListener} to add to the virtual machine */
	public void addExecutionListener(ExecutionListener el) {
		executionListeners.add(el);
	}

	/**
	 * Updates the virtual machine and tells the robot to make its moves.
	 * @param deltaT the amount of virtual milliseconds since the last call
	 *               to {@link #update}.
	 */
	public void update(long deltaT) {
		// Repeats doUpdate while the last command took no time and the VM is running a program
		// with no start delay; in step mode it repeats only while a step is still allowed. With
		// headless zero-time commands, at most about MAX_RECURSIVE_UPDATE commands run per call.
		if (!started) return;
		do {
			recursiveUpdateCount++;
			doUpdate(deltaT);
		}
		while (recursiveUpdateCount <= MAX_RECURSIVE_UPDATE && 
				wait == 0 && !stopped && !isInteractiveMode() &&
				startDelay == 0 &&
				(currentMode != Mode.step || doStep));
		// Reset so the next update call gets a fresh pass budget.
		recursiveUpdateCount = 0;
	}
	
	public void doUpdate(long deltaT) {
		// The delay is only counted down, even on the call that reaches zero. With a delay of 50
		// and deltaT 30, the first call leaves 20 and the second clamps to 0 and returns; update's
		// loop then calls again with no delay.
		if (startDelay > 0) {
			startDelay -= deltaT;
			if (startDelay < 0) startDelay = 0; 
			return;
		}
		if (paused || stopped) return;
		// Overshoot is kept: with wait 10 and deltaT 25, waitTimeLeft is 15, which the recursive
		// call below spends on the next command.
		wait -= deltaT;
		if (wait <= 0) {
			long waitTimeLeft = -wait;
			wait = 0;
			final Controller controller = Controller.getInstance();
			final World world = controller.getWorld();
			final IMonitor monitor = controller.getMonitor();
			// The dilatation factor is passed to the monitor on every tick that reaches a command
			// boundary.
			monitor.setTimeDilatation(timeDilatation);
			controller.getResourceManager();
			if (currentMode == Mode.run ||
				(currentMode == Mode.step && doStep) ||
				isInteractiveMode()) {
				// Effects of the previous command are completed only now, after its animation's
				// wait has run out.
				if (updateWorldPaint) {
					world.getMap().paint(robotX1, robotY1, robotX2, robotY2, world.getRobot().getPaintMode());
					monitor.resetCurrentPainting();
					updateWorldPaint = false;
				}
				// Collision messages are shown once the move animation has finished.
				if (currentCommand != null) {
					if ((currentCommand instanceof MoveForwardCommand
							|| currentCommand instanceof MoveBackwardCommand)
							&& world.getLastCollisionObject() != null) {
						if (world.getLastCollisionObject() == World.CollisionObject.wall) {
							showMessage("robo.message.CollisionWithWall", currentCommand.getLineNumber());
						} else if (world.getLastCollisionObject() == World.CollisionObject.beacon) {
							showMessage("robo.message.CollisionWithBeacon", currentCommand.getLineNumber());
						}
					}
					if (currentCommand instanceof GripperGetCommand) {
						monitor.handlePickedItem();
					}
					if (currentCommand instanceof GripperEatCommand) {
						world.removePickedBeacon();
						monitor.handleEatenItem();
					}
					if (switchToBlack || switchToWhite) {
						// Plays the paint animation for a colour change and returns, so the next
						// command waits for it.
						wait = monitor.robotPaint();
						switchToWhite = false; switchToBlack = false;
						return;
					}
				}
			}
			if (isInteractiveMode()) {
				// Interactive commands run one per tick, whenever the previous command's wait has
				// expired.
				synchronized (this) { currentCommand = commandQueue.poll(); }
				if (currentCommand != null) {
					wait = performCommand(currentCommand);
				}
			} else {
				if (currentMode == Mode.run ||
					(currentMode == Mode.step && doStep)) {
					Frame currentFrame = frameStack.peek();
					// Frames whose pointer has left their own command list, after a return or the
					// end of a procedure, are popped until a frame with a valid pointer is on top.
					while(frameStack.size() > 1 && !currentFrame.insideScope(currentFrame.commandPointer)) {
					    frameStack.pop();
						currentFrame = frameStack.peek();
					    currentFrame.valueStack.empty();
					}
					// The main frame has run past its last command, which ends the run normally.
					if(frameStack.size() == 1 && !currentFrame.insideScope(currentFrame.commandPointer)) {
						termination = Termination.normal;
						doStopAction();
						return;
					} // end if frameStack.peek() not inside program 
					currentCommand = program.getCommands(currentFrame.signature).get(currentFrame.commandPointer);
					wait = performCommand(currentCommand);
					// Headless runs take no virtual time, so commands continue until update's pass
					// limit is reached.
					if (controller.headless) wait = waitTimeLeft = 0;
					// The script panel follows only timed commands, so zero-time commands pass
					// without display.
					if (wait > 0 && !controller.headless) {
						controller.getScriptPanel().setExecutedLine(currentCommand.getLineNumber());
						controller.getScriptPanel().setFrameStack(frameStack);
						controller.getScriptPanel().setHeap(heap);
					}
					if (wait > 1 && !controller.headless) {
						// The status bar is updated on the Swing event thread; commands whose text
						// starts with "_" or "!" are not shown.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								final String status = currentCommand.toString();
								if (!(status.startsWith("_")) && !(status.startsWith("!"))) { 
									controller.getStatusBar().setMainLabel(
											new JLabel(status, executeIcon, JLabel.LEFT));
								}
							} 
						});
					}
					if (currentMode == Mode.step) {
						// for step mode - to scroll immediately to this step
						controller.getScriptPanel().scrollToLine(currentCommand.getLineNumber());
					}
					// currentFrame is still the frame the command came from. After a call, the
					// caller's pointer moves past the call while the new frame starts at 0, so the
					// caller resumes at the next command once the callee is popped.
					currentFrame.commandPointer++; 
					// Any timed command ends the current step; a negative timeout is raised to the
					// minimum.
					if (wait != 0) {
						doStep = false;
						wait = (wait < MIN_STEPPABLE_TIMEOUT ? MIN_STEPPABLE_TIMEOUT : wait);
					}
					// A breakpoint line pauses only in run mode, after a timed command; doStep is
					// set so a single step can follow.
					if(controller.getScriptPanel().getLineNumberPanel().containsBreakpoint(currentCommand.getLineNumber()) && 
							currentMode == Mode.run && wait > 0) {
						controller.getPauseAction().actionPerformed(null);
						controller.getScriptPanel().scrollToLine(currentCommand.getLineNumber());
						doStep = true;
					}
					else if (((waitTimeLeft > 0 && !controller.headless) || (currentMode == Mode.step && doStep)) 
									&& recursiveUpdateCount <= MAX_RECURSIVE_UPDATE) {
						// Leftover time or a still-allowed step lets the next command start at
						// once, sharing update's pass counter.
						recursiveUpdateCount++;
						doUpdate(waitTimeLeft);
					} // end if could immediately proceed
				} // end if program mode
			} // end if not interactive mode
		} // end if wait reached zero
	}
	
	/**
	 * A call frame: the signature whose commands run, the index of the next command, the operand
	 * stack, whether an expression is being evaluated, and the calling frame (context) that
	 * receives a returned value.
	 */
	public class Frame {
		protected Frame context;
		protected Program.Signature signature;
		protected Stack<Value<Integer>> valueStack;
		protected int commandPointer;
		protected boolean inExpression;
		
		public Frame(Frame context, Program.Signature signature, int commandPointer) {
			this.context = context; this.signature = signature;
			this.commandPointer = commandPointer;
			valueStack = new Stack<Value<Integer>>();
			inExpression = false; // not by default
		}
		
		/*** Tests if the given command [index] lies inside the commands of this frame's signature. */
		public boolean insideScope(int index) {
			// A null command list counts as outside, so such a frame is treated as finished.
			final ArrayList<Command> commands = VisualVM.this.program.getCommands(signature);
			return (commands != null && 0 <= index && index < commands.size());		
		}
		
		@Override
		public String toString() {
		  // Frames print as their signature, e.g. for the script panel's frame-stack display.
		  return signature.toString();
		}

		public String toConcreteString() { return signature.toConcreteString();	}

	}
	
}

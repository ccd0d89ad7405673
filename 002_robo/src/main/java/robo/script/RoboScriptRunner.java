/*
 * Compiles a robot script and runs it as a stack machine against the shared world, using one frame
 * per procedure call. Each run first resets the interpreter state, optionally picks the script
 * language and restores the world, then compiles the script and seeds global variables from the
 * environment before running. The run loop and `performCommand` share the frame stack, the
 * case-insensitive global heap, `lastArgs` and the `doEnd` flag, and they stop on an end command,
 * on running out of commands, or on a command, heap or call-stack limit. `prepare` compiles
 * without running, and `executePrepared` then runs the stored program with the options saved by
 * that call.
 */
package robo.script;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import robo.Controller;
import robo.ResourceManager;
import robo.script.command.AssignmentCommand;
import robo.script.command.Command;
import robo.script.command.CustomCallCommand;
import robo.script.command.IfThenElseCommand;
import robo.script.command.InstantiateCommand;
import robo.script.command.IntegerExpressionCommand;
import robo.script.command.JumpCommand;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveCompassCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.script.command.SeeCommand;
import robo.script.command.ShowIntCommand;
import robo.script.expression.Instantiate;
import robo.script.expression.Operator;
import robo.script.hook.ExecutionListener;
import robo.server.ExecResult;
import robo.util.collection.MapUtil;
import robo.util.random.MersenneTwisterFast;
import robo.world.Robot;
import robo.world.TileMap;
import robo.world.World;

public class RoboScriptRunner {
	private Program program;
	private Stack<Frame> frameStack;
	/**
	 * Global variables, keyed by the spelling each was first written with; lookups through
	 * `getHeapVar` ignore case.
	 */
	private HashMap<String, Value<Integer>> heap;
	private MersenneTwisterFast random;
	private ExecutionListener[] executionListeners;
	private ArrayList<RunMessage> runMessages;
	/**
	 * Robot position captured before and after each command, so that a move made while painting
	 * can paint the whole trail.
	 */
	private int robotX1;
	private int robotY1;
	private int robotX2;
	private int robotY2;
	/**
	 * Values popped by the current command, in argument order, passed to listeners at
	 * `commandEnd`.
	 */
	private List<Value<Integer>> lastArgs;
	private Termination termination;
	/**
	 * Set by an end command or by any limit check; the run loop stops before the next command.
	 */
	private boolean doEnd;

	public enum Termination {
		normal, maxCommandsExceeded, maxHeapExceeded, maxCallStackExceeded
	};

	/**
	 * Limits read from the options; -1 means no limit.
	 */
	private int maxCommandsToExecute = -1;
	private int maxCallStackSize = -1;
	private int maxHeapSize = -1;

	private int commandsExecuted = 0;
	private int maxRuntimeMessages = 150;
	private int runTimeMessageCount = 0;
	private Map<String, String> executionOptions;


	/**
	 * Uses an exact-case key, unlike `getHeapVar`, and returns null before any run or for an
	 * unknown name.
	 */
	public Integer getValue(String variableName) {
		if (heap == null) {
			return null;
		} else if (heap.containsKey(variableName)) {
			return heap.get(variableName).getPrimitive();
		}
		return null;
	}

	public ExecResult prepare(String script, Map<String,String> options, HashMap<String,Integer> environment) {
		return execute(script, null, options, environment, false);
	}

	/**
	 * Every named environment variable starts at 0.
	 */
	public ExecResult prepare(String script, Map<String,String> options, Collection<String> environmentVars) {
		HashMap<String,Integer> environment = new HashMap<>();
		for (String environmentVar : environmentVars) {
			environment.put(environmentVar, 0);
		}
		return execute(script, null, options, environment, false);
	}

	public ExecResult executePrepared(HashMap<String,Integer> environment, ExecutionListener... executionListeners) {
		// Returns null if nothing has compiled yet; otherwise it reuses the options saved by the
		// last call to `execute`.
		return (program==null) ? null : execute(program, executionOptions, environment, executionListeners);
	}

	public ExecResult execute(String script, Map<String,String> options, HashMap<String,Integer> environment, ExecutionListener... executionListeners) {
		return execute(script, null, options, environment, true, executionListeners);
	}

	public ExecResult execute(Program program, Map<String,String> options, HashMap<String,Integer> environment, ExecutionListener... executionListeners) {
		return execute(null, program, options, environment, true, executionListeners);
	}


	/**
	 * Shared path for all public entry points: a non-null script is compiled and a null script
	 * means the given program is reused; `doRun` false stops after compiling and seeding the heap.
	 */
	private ExecResult execute(String script, Program program, Map<String,String> options, HashMap<String,Integer> environment, boolean doRun, ExecutionListener... executionListeners) {
		Controller controller = Controller.getInstance();
		ResourceManager resourceManager = controller.getResourceManager();

		frameStack = new Stack<>();
		heap = new HashMap<>();
		random = new MersenneTwisterFast();
		commandsExecuted = 0;
		doEnd = false;
		runTimeMessageCount = 0;
		runMessages = new ArrayList<>();
		executionOptions = options;
		// Resets all per-run state so that one instance can run several scripts one after another.
		if (environment==null) environment = new HashMap<>();


		/* Set the Locale to the language the script is written in.
		 *
		 */
		if (script != null) { // if execute without script is called, no need for setting locale

			if (MapUtil.containsKey(options, "language")) {
				String lang = options.get("language");
				// Strips brackets, spaces and quotes, so an option such as `['de', 'en']` becomes
				// `de,en` and splits into two candidates, from which the resource manager guesses
				// the script language.
				lang = lang.replaceAll("[\\[\\] '\"]","");
				String[] langOptions = lang.split(",");
				if(langOptions.length > 1) // if several languages were permitted
					lang = resourceManager.guessRLD(script, langOptions);
				else if(langOptions.length == 1) // just one permitted language -> use it
					lang = langOptions[0];
				else
					lang = "en"; // failsafe: no language was given
				resourceManager.setCurrentLocale(new Locale(lang));
				resourceManager.setRLD(lang);
			}
			else if (resourceManager.getBooleanPreference("UseRLDDetection")) {
				resourceManager.guessRLD(script);
			}
		}

		/* Get World in shape.
		 *
		 */

		if (!MapUtil.getBoolean(options, "extraterrestrial", false)) {
			if (MapUtil.containsKey(options, "map")) controller.getOpenMapAction().openAnyMapFormat((options.get("map")));
			World world = controller.getWorld();
			world.restore();
			Robot robot = world.getRobot();
			robot.setX(MapUtil.getInt(options, "robotStartX", robot.getX()));
			robot.setY(MapUtil.getInt(options, "robotStartY", robot.getY()));
			robot.setOrientation(MapUtil.get(options, "robotStartOrientation", "n"));
		}

		/* Get program in shape.
		 *
		 */
		RoboCompiler5 compiler5 = null;

		if (script !=null) {
			// Environment names are passed to the compiler so that it accepts them as known
			// variables.
			compiler5 = new RoboCompiler5(script, true, environment.keySet());
			try {
				program = compiler5.compile();
			} catch (Exception compileEx) {
				// A compile exception ends the run with the compiler's errors as run messages, and
				// no program is run.
				return new ExecResult(false, compiler5.getErrorsAsRunMessages(), null, null, null, null);
			}
		}

		this.program = program;
		if (program != null) {
			maxCommandsToExecute = MapUtil.getInt(options, "maxCommandsToExecute", -1);
			// With no explicit call-stack limit, the command limit doubles as the call-stack
			// limit.
			maxCallStackSize     = MapUtil.getInt(options, "maxCallStackSize",     maxCommandsToExecute);
			maxHeapSize          = MapUtil.getInt(options, "maxHeapSize",          -1);
			this.executionListeners = executionListeners;

			/* Inject input variables (from environment)
			 *
			 */
			for (Map.Entry<String,Integer> entry : environment.entrySet()) {
				heap.put(entry.getKey(), Values.i(entry.getValue().intValue()));
			}

			if (doRun) runProgram();

			// Success here means only that the program compiled; limit stops and runtime warnings
			// show up in the messages and in `termination`.
			ExecResult er = new ExecResult(true, runMessages.toArray(new RunMessage[runMessages.size()]), null, null,null,  null);
			er.level1Program = program.getLevel1Program();
			return er;

		} else {

			return new ExecResult(false, compiler5.getErrorsAsRunMessages(), null, null,null,  null);

		}
	}


	/**
	 * Runs one command on the current frame. Commands that produce a value push it only while the
	 * frame is inside an expression, so a statement such as a bare move leaves the value stack
	 * unchanged.
	 */
	private void performCommand(Command cmd) {
		Controller controller = Controller.getInstance();

		// Limits are checked before the command is counted, so with `maxCommandsToExecute` = 100
		// exactly 100 commands run; a limit of 0 or below never stops the run.
		if (maxCommandsToExecute > 0 && commandsExecuted >= maxCommandsToExecute) {
			termination = Termination.maxCommandsExceeded;
			doEnd = true;
			return;
		}
		// The heap check ends the run once the number of globals reaches the limit, before the
		// next command is executed.
		if (maxHeapSize > 0 && heap.size() >= maxHeapSize) {
			termination = Termination.maxHeapExceeded;
			doEnd = true;
			return;
		}

		commandsExecuted++;
		// Reset for each command; `popValue` fills it.
		lastArgs = new LinkedList<>();

		World world = controller.getWorld();
		Robot robot = world.getRobot();

		robotX1 = robot.getX();
		robotY1 = robot.getY();

		for (ExecutionListener executionListener : executionListeners) {
			executionListener.commandStart(cmd, world);
		}

		Frame currentFrame = frameStack.peek();

		// Dispatch is on the simple class name, so every `Operator` subclass is folded into the
		// single "Operator" case.
		String type = cmd.getClass().getSimpleName();
		if (cmd instanceof Operator) type = "Operator";

		switch (type) {

			case "BeginExpressionMarker":
				currentFrame.inExpression = true;
				break;


			case "EndExpressionMarker":
				currentFrame.inExpression = false;
				break;


			case "ShowIntCommand":
				ShowIntCommand sic = (ShowIntCommand) cmd;
				// An empty value stack yields 0 through `popValue`, so a missing argument counts
				// as 0.
				int i = popValue();
				sic.setAmount(i);
				if (currentFrame.inExpression) pushValue(i);
				break;


			case "MoveForwardCommand":
				int amount = popValue();
				((MoveForwardCommand) cmd).setAmount(Variables.iVar(null, amount));
				// The world reports how far the robot really moved, which may be less than asked
				// for; that actual distance becomes the expression value.
				int actualAmount = world.moveRobotForward(amount);
				((MoveForwardCommand) cmd).setActualAmount(actualAmount);
				if (currentFrame.inExpression) pushValue(actualAmount);
				break;


			case "MoveBackwardCommand":
				amount = popValue();
				((MoveBackwardCommand) cmd).setAmount(Variables.iVar(null, amount));
				actualAmount = world.moveRobotBackward(amount);
				((MoveBackwardCommand) cmd).setActualAmount(actualAmount);
				if (currentFrame.inExpression) pushValue(actualAmount);
				break;


			case "RotateRightCommand":
				amount = popValue();
				((RotateRightCommand) cmd).setAmount(amount);
				// The amount counts quarter turns: 3 rotates 270 degrees.
				int deg = amount * 90;
				world.rotateRobotRight(deg);
				if (currentFrame.inExpression) pushValue(amount);
				break;


			case "RotateLeftCommand":
				amount = popValue();
				((RotateLeftCommand) cmd).setAmount(amount);
				deg = amount * 90;
				world.rotateRobotLeft(deg);
				if (currentFrame.inExpression) pushValue(amount);
				break;


			case "MoveCompassCommand":
				MoveCompassCommand mcc = (MoveCompassCommand) cmd;
				// The nested tables give the clockwise degrees from the current heading to the
				// target heading; for example, facing east and moving north gives -90, that is, a
				// quarter turn to the left.
				int currentOrientation = robot.getOrientation();
				int rotateClockWise = 0;
				switch (currentOrientation) {
					case Robot.NORTH:
						switch (mcc.getDirection()) {
							case north:
								rotateClockWise = 0;
								break;
							case south:
								rotateClockWise = 180;
								break;
							case east:
								rotateClockWise = 90;
								break;
							case west:
								rotateClockWise = -90;
								break;
							default:
								break;
						}
						break;
					case Robot.EAST:
						switch (mcc.getDirection()) {
							case north:
								rotateClockWise = -90;
								break;
							case south:
								rotateClockWise = 90;
								break;
							case east:
								rotateClockWise = 0;
								break;
							case west:
								rotateClockWise = 180;
								break;
							default:
								break;
						}
						break;
					case Robot.SOUTH:
						switch (mcc.getDirection()) {
							case north:
								rotateClockWise = 180;
								break;
							case south:
								rotateClockWise = 0;
								break;
							case east:
								rotateClockWise = -90;
								break;
							case west:
								rotateClockWise = 90;
								break;
							default:
								break;
						}
						break;
					case Robot.WEST:
						switch (mcc.getDirection()) {
							case north:
								rotateClockWise = 90;
								break;
							case south:
								rotateClockWise = -90;
								break;
							case east:
								rotateClockWise = 180;
								break;
							case west:
								rotateClockWise = 0;
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				mcc.setActualRotateClockwise(rotateClockWise);
				world.rotateRobotRight(rotateClockWise);
				// The distance is popped only after turning, and then the move is a plain forward
				// move in the new heading.
				amount = popValue();
				mcc.setAmount(Variables.iVar(null, amount));
				actualAmount = world.moveRobotForward(amount);
				mcc.setActualAmount(actualAmount);
				if (currentFrame.inExpression) pushValue(actualAmount);
				break;


			case "SeeCommand":
				SeeCommand sc = (SeeCommand) cmd;
				// Look commands have no effect outside an expression; inside one, each result is
				// turned into an integer value by `Values.i`.
				if (currentFrame.inExpression) {
					Point p = robot.lookAt(sc);
					TileMap map = world.getMap();
					switch (sc.getSubject()) {
						case beacon:
							currentFrame.valueStack.push(Values.i(map.containsBeacon(p.x, p.y)));
							break;
						case white:
							currentFrame.valueStack.push(Values.i(world.rangeColor(sc.getDirection(), Robot.Paint.white)));
							break;
						case black:
							currentFrame.valueStack.push(Values.i(world.rangeColor(sc.getDirection(), Robot.Paint.black)));
							break;
						case obstacle:
							currentFrame.valueStack.push(Values.i(!map.isClear(p.x, p.y)));
							break;
						case clear:
							currentFrame.valueStack.push(Values.i(world.rangeClear(sc.getDirection())));
							break;
						default:
							break;
					}
				}

				break;


			case "Value":
				currentFrame.valueStack.push(Values.asIntValue((Value) cmd));
				break;


			case "PaintWhite":
				// Starting from paint off or from the other colour, the mode is switched and the
				// current tile painted at once, giving 1; asking for the colour already active
				// only adds a warning and gives 0.
				if (robot.getPaintMode() == Robot.Paint.off) {
					robot.setPaintMode(Robot.Paint.white);
					world.getMap().paint(robot.getX(), robot.getY(), Robot.Paint.white);
					if (currentFrame.inExpression) pushValue(1);
				} else if (robot.getPaintMode() == Robot.Paint.white) {
					showMessage("robo.message.AlreadyPaintWhite", cmd.getLineNumber());
					if (currentFrame.inExpression) pushValue(0);
				} else {
					robot.setPaintMode(Robot.Paint.white);
					world.getMap().paint(robot.getX(), robot.getY(), Robot.Paint.white);
					if (currentFrame.inExpression) pushValue(1);
				}
				break;


			case "PaintBlack":
				if (robot.getPaintMode() == Robot.Paint.off) {
					robot.setPaintMode(Robot.Paint.black);
					world.getMap().paint(robot.getX(), robot.getY(), Robot.Paint.black);
					if (currentFrame.inExpression) currentFrame.valueStack.push(Values.i(1));
				} else if (robot.getPaintMode() == Robot.Paint.black) {
					showMessage("robo.message.AlreadyPaintBlack", cmd.getLineNumber());
					if (currentFrame.inExpression) pushValue(0);
				} else {
					robot.setPaintMode(Robot.Paint.black);
					world.getMap().paint(robot.getX(), robot.getY(), Robot.Paint.black);
					if (currentFrame.inExpression) pushValue(1);
				}
				break;


			case "StopPaint":
				// Stopping when already stopped warns and gives 0; otherwise it gives 1.
				if (robot.getPaintMode() == Robot.Paint.off) {
					showMessage("robo.message.AlreadyStopPainting", cmd.getLineNumber());
					if (currentFrame.inExpression) pushValue(0);
				} else {
					robot.setPaintMode(Robot.Paint.off);
					if (currentFrame.inExpression) pushValue(1);
				}
				break;


			case "GripperGetCommand":
				World.GripperGetEval ggEval = world.gripperGet();
				// Each failed gripper action adds a warning and gives 0; any other result counts
				// as success and gives 1.
				if (ggEval == World.GripperGetEval.againstObstacle) {
					showMessage("robo.message.GripperGetAgainstObstacle", cmd.getLineNumber());
					if (currentFrame.inExpression) pushValue(0);
				} else if (ggEval == World.GripperGetEval.noBeacon) {
					showMessage("robo.message.GripperGetNoBeacon", cmd.getLineNumber());
					if (currentFrame.inExpression) pushValue(0);
				} else if (ggEval == World.GripperGetEval.alreadyBeacon) {
					showMessage("robo.message.GripperGetAlreadyBeacon", cmd.getLineNumber());
					if (currentFrame.inExpression) pushValue(0);
				} else {
					if (currentFrame.inExpression) pushValue(1);
				}
				break;


			case "GripperEatCommand":
				World.GripperGetEval geEval = world.gripperEat();
				if (geEval == World.GripperGetEval.againstObstacle) {
					showMessage("robo.message.GripperGetAgainstObstacle", cmd.getLineNumber());
					if (currentFrame.inExpression) pushValue(0);
				} else if (geEval == World.GripperGetEval.noBeacon) {
					showMessage("robo.message.GripperGetNoBeacon", cmd.getLineNumber());
					if (currentFrame.inExpression) pushValue(0);
				} else {
					if (currentFrame.inExpression) pushValue(1);
				}
				break;


			case "GripperPutCommand":
				World.GripperPutEval gpEval = world.gripperPut();
				if (gpEval == World.GripperPutEval.againstObstacle) {
					showMessage("robo.message.GripperPutAgainstObstacle", cmd.getLineNumber());
					if (currentFrame.inExpression) pushValue(0);
				} else if (gpEval == World.GripperPutEval.noBeacon) {
					showMessage("robo.message.GripperPutNoBeacon", cmd.getLineNumber());
					if (currentFrame.inExpression) pushValue(0);
				} else {
					if (currentFrame.inExpression) pushValue(1);
				}
				break;


			case "IntegerExpressionCommand":
				((IntegerExpressionCommand) cmd).getIntegerExpression().eval();
				break;


			case "JumpCommand":
				jump((JumpCommand) cmd);
				break;


			case "ReturnCommand":
				// Jumping to the command count leaves the pointer at the count after the loop
				// increments it, so the frame falls out of scope and is popped by `runProgram`.
				// The top value, if any, moves to the caller's stack as the return value.
				int size = program.getCommands(currentFrame.signature).size();
				jump(new JumpCommand(cmd.getLineNumber(), size, JumpCommand.Mode.absolute, true));
				if (!currentFrame.valueStack.isEmpty()) {
					Value<Integer> value = currentFrame.valueStack.pop();
					if (currentFrame.context != null) {
						currentFrame.context.valueStack.push(value);
					}
				}
				break;


			case "IfThenElseCommand":
				// The command reads its condition from the value stack and chooses which jump to
				// take.
				jump(((IfThenElseCommand) cmd).getCommand(currentFrame.valueStack));
				break;


			case "InstantiateCommand":
				Instantiate instantiate = ((InstantiateCommand) cmd).getInstantiation();
				if (instantiate.isFromStack()) {
					Value<Integer> value = currentFrame.valueStack.pop();
					instantiate.setValue(value);
				}
				instantiate.eval();
				break;


			case "Operator":
				Operator op = (Operator) cmd;
				Value[] args = new Value[op.arity()];
				// Operands are popped right to left, so `args[0]` is the deepest value: for `a -
				// b` the stack holds a then b and `args` becomes [a, b].
				for (i = op.arity() - 1; i >= 0; i--) {
					args[i] = currentFrame.valueStack.pop();
				}
				currentFrame.valueStack.push(Values.i(op.eval(args)));
				break;


			case "True":
				currentFrame.valueStack.push(Values.i(true));
				break;


			case "False":
				currentFrame.valueStack.push(Values.i(false));
				break;


			case "FlipCoin":
				currentFrame.valueStack.push(Values.i(random.nextInt(2)));
				break;


			case "AssignmentCommand":
				String varname = ((AssignmentCommand) cmd).getVarname();
				// Parameters are written in place; anything else goes to the heap, under the
				// spelling the global was first written with, since names match ignoring case.
				if (currentFrame.signature.hasParam(varname)) {
					// The `break` here skips the heap write below.
					currentFrame.signature.getParam(varname).setValue(Values.i(popValue()));
					break;
				} else {
					for (String var : heap.keySet()) if (var.equalsIgnoreCase(varname)) varname = var;
					heap.put(varname, Values.i(popValue()));
				}

				break;


			case "Variable":
				String name = ((Variable) cmd).getName();
				if (currentFrame.signature.hasParam(name)) {
					Value val = currentFrame.signature.getParam(name).getValue();
					currentFrame.valueStack.push(Values.i(Values.asInt(val)));
					break;
				} else {
					if (getHeapVar(name) != null) {
						currentFrame.valueStack.push(getHeapVar(name));
					} else {
						// A name that is neither a parameter nor a known global reads as 0.
						currentFrame.valueStack.push(Values.i(0));
					}
				}
				break;


			case "CustomCallCommand":
				CustomCallCommand customCall = (CustomCallCommand) cmd;
				// The signature is copied so that each call, including a recursive one, gets its
				// own parameter values.
				Program.Signature newSig = customCall.getSignature().copy();
				ArrayList<Variable> ccargs = customCall.getArguments();
				if (ccargs != null) {
					ArrayList<Variable> params = newSig.getParams();
					// Arguments were pushed left to right, so they are popped into the parameters
					// from last to first; `popValue` inserts at the front, so `lastArgs` keeps
					// call order.
					for (i = ccargs.size() - 1; i >= 0; i--) {
						int val = popValue();
						params.get(i).setValue(Values.i(val));
					}
				}
				// The callee starts at command 0. The run loop then increments the caller's
				// pointer, because it holds the frame it had before this command, so the caller
				// resumes after the call.
				Frame newFrame = new Frame(currentFrame, newSig, 0);
				pushFrame(newFrame);
				break;


			case "EndCommand":
				doEnd = true;
				break;
		}

		robotX2 = robot.getX();
		robotY2 = robot.getY();

		// Moving while paint mode is on paints the whole path from the old tile to the new one.
		if (robotX1 != robotX2 || robotY1 != robotY2) {
			if (robot.getPaintMode() != Robot.Paint.off) {
				world.getMap().paint(robotX1, robotY1, robotX2, robotY2, world.getRobot().getPaintMode());
			}
		}

		for (ExecutionListener executionListener : executionListeners) {
			executionListener.commandEnd(cmd, lastArgs, world);
		}

		// Limit stops also set `doEnd`, so only an actual end command records a normal termination
		// here.
		if (doEnd && type.equals("EndCommand")) {
			termination = Termination.normal;
		}
	}


	/**
	 * Main loop: pops frames whose pointer has left their command list, then runs the command
	 * under the pointer and advances that frame's pointer.
	 */
	private void runProgram() {
		frameStack.empty();
		pushFrame(new Frame(null, Program.MAIN_PROC, 0));
		Controller controller = Controller.getInstance();
		World world = controller.getWorld();

		for (ExecutionListener executionListener : executionListeners) {
			executionListener.programStart(program, world);
		}

		commandsExecuted = 0;

		while (!doEnd) {

			Frame currentFrame = frameStack.peek();
			// A popped frame has finished, so execution continues in its caller, whose pointer
			// already points past the call.
			while (frameStack.size() > 1 && !(currentFrame.insideScope(currentFrame.commandPointer))) {
				frameStack.pop();
				currentFrame = frameStack.peek();
				currentFrame.valueStack.empty();
			}
			// The main frame running past its last command is the other way to finish normally.
			if (frameStack.size() == 1 && !(currentFrame.insideScope(currentFrame.commandPointer))) {
				termination = Termination.normal;;
				break;
			}
			Command currentCommand = program.getCommands(currentFrame.signature).get(currentFrame.commandPointer);

			performCommand(currentCommand);

			// Increments the frame read before the command, not the top frame, which can differ
			// after a call.
			currentFrame.commandPointer++;
		}

		for (ExecutionListener executionListener : executionListeners) {
			executionListener.programEnd(program, world);
		}
	}

	private void showMessage(String msg, int line) {
		// At most 150 warnings are kept; later ones are dropped without notice.
		if (runTimeMessageCount < maxRuntimeMessages) {
			runMessages.add(new RunMessage(msg, false, line));
			runTimeMessageCount++;
		}
	}

	private void pushFrame(Frame frame) {
		// The push is allowed while the stack holds at most `maxCallStackSize` frames, so with a
		// limit of 2 the stack can reach 3 frames; a refused call ends the run.
		if (maxCallStackSize < 0 || frameStack.size() <= maxCallStackSize) {
			frameStack.push(frame);
		} else {
			termination = Termination.maxCallStackExceeded;
			doEnd = true;
		}
	}


	// the command pointer is incremented after each command, hence the -1
	private void jump(JumpCommand jc) {
		if (jc.isAbsolute()) {
			// Example: an absolute jump to 4 sets 3, then the loop makes it 4; a relative jump of
			// +3 from 5 sets 7, then 8.
			frameStack.peek().commandPointer = jc.getJump() - 1;
		} else {
			frameStack.peek().commandPointer += jc.getJump() - 1;
		}
	}


	/**
	 * Pops from the top frame and gives 0 if its stack is empty; each value is also recorded at
	 * the front of `lastArgs` for the listeners.
	 */
	public int popValue() {
		Frame currentFrame = frameStack.peek();
		int i =  currentFrame.valueStack.isEmpty() ? 0 : currentFrame.valueStack.pop().getPrimitive();
		lastArgs.add(0, Values.i(i));
		return i;
	}


	public void pushValue(int val) {
		frameStack.peek().valueStack.push(Values.i(val));
	}


	/**
	 * Linear case-insensitive scan; the first match in the map's iteration order is returned.
	 */
	public Value<Integer> getHeapVar(String varname) {
		if (heap == null || varname == null) return null;
		for (String var : heap.keySet()) {
			if (varname.equalsIgnoreCase(var)) {
				return heap.get(var);
			}
		}
		return null;
	}


	/**
	 * One activation of the main procedure or of a called procedure: its own operand stack, its
	 * position in the signature's command list, and the caller frame (`context`) that receives its
	 * return value.
	 */
	public class Frame {
		protected Frame context;
		protected Program.Signature signature;
		protected Stack<Value<Integer>> valueStack;
		protected int commandPointer;
		protected boolean inExpression;

		public Frame(Frame context, Program.Signature signature, int commandPointer) {
			this.context = context;
			this.signature = signature;
			this.commandPointer = commandPointer;
			valueStack = new Stack<>();
			inExpression = false;
		}

		/**
		 * False when the signature has no commands or the index is outside the list, which the run
		 * loop treats as the frame having finished.
		 */
		public boolean insideScope(int index) {
			ArrayList<Command> commands = program.getCommands(signature);
			return (commands != null) && (0 <= index && index < commands.size());
		}

		@Override
		public String toString() {
			return signature.toString();
		}
	}
}

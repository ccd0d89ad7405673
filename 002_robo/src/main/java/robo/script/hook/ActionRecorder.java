/*
 * Turns each finished robot command into one or more string-array key frames appended to a
 * Recording, each tagged with the command's source line and a score. programStart creates the
 * recording, so it must run before any commandEnd that yields frames. commandStart snapshots the
 * paint mode so that paint commands can be judged against the mode in force before they ran. When
 * a score script is prepared, it is re-run after every command that yields frames, with the
 * CountingProfiler's counter map as input, and its "score" variable is stamped on that command's
 * frames.
 */
package robo.script.hook;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import robo.script.Program;
import robo.script.RoboScriptRunner;
import robo.script.Value;
import robo.script.command.AssignmentCommand;
import robo.script.command.BreakCommand;
import robo.script.command.Command;
import robo.script.command.Comment;
import robo.script.command.EndCommand;
import robo.script.command.ExpressionMarker;
import robo.script.command.FlipCoin;
import robo.script.command.GripperEatCommand;
import robo.script.command.GripperGetCommand;
import robo.script.command.GripperPutCommand;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveCompassCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.command.PaintBlack;
import robo.script.command.PaintWhite;
import robo.script.command.ReturnCommand;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.script.command.SeeCommand;
import robo.script.command.ShowIntCommand;
import robo.script.command.StopPaint;
import robo.server.ExecResult;
import robo.server.Recording;
import robo.world.Robot;
import robo.world.World;

public class ActionRecorder implements ExecutionListener {
    private Recording recording;
    /**
     * Set to zero by commandStart and to the number of frames appended by a commandEnd that
     * records something.
     */
    private int lastActionCount;
    /**
     * Paint mode before the current command ran, captured in commandStart; the paint branches
     * compare against it rather than the mode after the command.
     */
    private Robot.Paint oldPaintMode;
    /**
     * Supplies the variable map for the score script; read only when runner is non-null.
     */
    private CountingProfiler countingProfiler;
    /**
     * Null when no score script was given or its preparation failed; then every frame gets score
     * -1 and getScore returns 0.
     */
    private RoboScriptRunner runner;


    /**
     * Leaves runner and countingProfiler null, so recordings carry no score.
     */
    public ActionRecorder() {
    }


    public ActionRecorder(CountingProfiler countingProfiler, String scoreScript) {
        this.countingProfiler = countingProfiler;

        // The script is prepared once here, with the profiler's key set passed along, and re-run
        // per command later; a failed preparation sets runner to null and silently turns scoring
        // off.
        if (scoreScript != null) {
            runner = new RoboScriptRunner();
            Map<String, String> runOptions = new HashMap<String, String>();
            runOptions.put("extraterrestrial", "true");
            runOptions.put("language", "en");
            ExecResult result = runner.prepare(scoreScript, runOptions, CountingProfiler.getKeys());
            if (!result.isSuccess()) {
                runner = null;
            }
        }
    }


    @Override
    public void commandStart(Command cmd, World currentState) {
        // Runs before the command changes anything, so this is the mode a paint command starts
        // from.
        oldPaintMode = currentState.getRobot().getPaintMode();
        lastActionCount = 0;
    }


    @Override
    public void commandEnd(Command cmd, List<Value<Integer>> args, World currentState) {
        if ((cmd == null) || currentState == null) {
            return;
        }
        LinkedList<String[]> actions = new LinkedList<String[]>();
        int n, m;

        // Comments and expression markers never produce frames, and they return before scoring, so
        // they never trigger a score run.
        if (cmd instanceof Comment) {
            return;
        } else if (cmd instanceof ExpressionMarker) {
            return;
        } else if (cmd instanceof MoveForwardCommand) {
            MoveForwardCommand moveForwardCommand = (MoveForwardCommand)cmd;
            // n is the actual distance and m the requested amount; e.g. an actual amount of 2 with
            // a requested 5 gives the frame ["f","2","5"].
            n = moveForwardCommand.getActualAmount();
            m = moveForwardCommand.getAmount().getValue().getPrimitive();
            actions.add(action("f", n, m)); // move forward
        } else if (cmd instanceof MoveBackwardCommand) {
            MoveBackwardCommand moveBackwardCommand = (MoveBackwardCommand)cmd;
            n = moveBackwardCommand.getActualAmount();
            m = moveBackwardCommand.getAmount().getValue().getPrimitive();
            actions.add(action("b", n, m)); // move backward
        } else if (cmd instanceof RotateLeftCommand) {
            n = ((RotateLeftCommand)cmd).getAmount();
            actions.add(action("l", n)); // turn left
        } else if (cmd instanceof RotateRightCommand) {
            n = ((RotateRightCommand)cmd).getAmount();
            actions.add(action("r", n)); // turn right
        } else if (cmd instanceof MoveCompassCommand) {
            MoveCompassCommand compassCommand = (MoveCompassCommand) cmd;
            // A compass move is split into turns plus a forward frame: 90 gives ["r","1"], 180
            // ["r","2"], -90 ["l","1"], -180 ["l","2"]; any other value, such as 0, adds no turn,
            // so this command yields one or two frames.
            int rot = compassCommand.getActualRotateClockwise();
            switch (rot) {
                case 90:
                    actions.add(action("r", 1)); // turn right
                    break;
                case 180:
                    actions.add(action("r", 2)); // 2x turn right
                    break;
                case -90:
                    actions.add(action("l", 1)); // turn left
                    break;
                case -180:
                    actions.add(action("l", 2)); // 2x turn left
                    break;
            }
            n = compassCommand.getActualAmount();
            m = compassCommand.getAmount().getValue().getPrimitive();
            actions.add(action("f", n, m)); // move forward
        } else if (cmd instanceof SeeCommand) {
            SeeCommand seeCommand = (SeeCommand)cmd;
            actions.add(action("s", seeCommand.getDirection(), seeCommand.getSubject())); // look around
        } else if (cmd instanceof GripperGetCommand) {
            World.GripperGetEval eval = currentState.getLastGripperGetEval();
            // The picked beacon index is recorded only on success; every other outcome records -1.
            int beaconIndex = (eval == World.GripperGetEval.success) ? currentState.getPickedBeaconIndex() : -1;
            actions.add(action("gg", eval, beaconIndex)); // gripper get
        } else if (cmd instanceof GripperPutCommand) {
            World.GripperPutEval eval = currentState.getLastGripperPutEval();
            int beaconIndex = (eval == World.GripperPutEval.success) ? currentState.getPickedBeaconIndex() : -1;
            actions.add(action("gp", eval, beaconIndex)); // gripper put
        } else if (cmd instanceof GripperEatCommand) {
            // Eating is judged by the last gripper-get result, not a separate eat result.
            World.GripperGetEval eval = currentState.getLastGripperGetEval();
            int beaconIndex = (eval == World.GripperGetEval.success) ? currentState.getPickedBeaconIndex() : -1;
            actions.add(action("ge", eval, beaconIndex)); // gripper eat
        } else if (cmd instanceof PaintWhite) {
            // Outcome comes from the mode before the command: off gives "success", white gives
            // "again", and any other mode (black) gives "changeColor".
            if (oldPaintMode == Robot.Paint.off) {
                actions.add(action("pw", "success"));  // paint white
            } else if (oldPaintMode == Robot.Paint.white) {
                actions.add(action("pw", "again"));  // paint white again
            } else {
                actions.add(action("pw", "changeColor"));  // paint white (it was black)
            }
        } else if (cmd instanceof PaintBlack) {
            if (oldPaintMode == Robot.Paint.off) {
                actions.add(action("pb", "success"));  // paint black
            } else if (oldPaintMode == Robot.Paint.black) {
                actions.add(action("pb", "again"));   // paint black again
            } else {
                actions.add(action("pb", "changeColor"));  // paint black (it was white)
            }
        } else if (cmd instanceof StopPaint) {
            // Stopping while already off is recorded as "again"; from either colour it is
            // "success".
            if (oldPaintMode == Robot.Paint.off) {
                actions.add(action("sp", "again")); // stop paint (no effect)
            } else {
                actions.add(action("sp", "success")); // stop paint (success)
            }
        } else if (cmd instanceof FlipCoin) {
            actions.add(action("fc"));  // flip a coin
        } else if (cmd instanceof BreakCommand) {
            actions.add(action("brk"));  // break
        } else if (cmd instanceof ReturnCommand) {
            actions.add(action("ret"));  // return
        } else if (cmd instanceof EndCommand) {
            actions.add(action("end"));  // end
        } else if (cmd instanceof AssignmentCommand) {
            // Records the variable name and the first argument, or 0 when args is empty; args
            // itself must not be null here.
            actions.add(action("asn", ((AssignmentCommand) cmd).getVarname(), (args.isEmpty() ? 0 : args.get(0)))); // assignment
        } else if (cmd instanceof ShowIntCommand) {
            actions.add(action("shi", (args.isEmpty() ? 0 : args.get(0))));  // show int
        }

        // Commands not matched above yield no frames, so they skip the score run and leave
        // lastActionCount at zero.
        if (actions.isEmpty()) {
            return;
        }

        // Every frame of one command shares this score and the same line number.
        Integer score = -1;
        if (runner != null) {
            // The profiler's live map is the script's input, so the score reflects whatever counts
            // it holds at this moment.
            runner.executePrepared(countingProfiler.asHashMap());
            score = runner.getValue("score");
        }
        int lineNumber = cmd.getLineNumber();

        // append recorded actions to the recording
        for (String[] action : actions) {
            recording.append(new Recording.KeyFrame("r", action, lineNumber, score));
        }

        // remember how many actions this command produced
        lastActionCount = actions.size();
    }


    /**
     * Converts each element with toString, so a null element would throw; e.g. action("gg", eval,
     * 3) gives {"gg", eval.toString(), "3"}.
     */
    private static String[] action(Object... xs) {
        int n = xs.length;
        String[] result = new String[n];
        for (int i = 0; i < n; i++) {
            result[i] = xs[i].toString();
        }
        return result;
    }


    @Override
    public void programStart(Program program, World initialState) {
        // Each run starts a fresh recording; the previous one stays only with callers already
        // holding it.
        recording = new Recording();
    }


    @Override
    public void programEnd(Program program, World terminalState) {
        // nothing to do
    }


    /**
     * Null until the first programStart.
     */
    public Recording getRecording() {
        return recording;
    }

    /**
     * Reads "score" from the runner's most recent execution; 0 when no scoring runner exists.
     */
    public int getScore() {
        return runner != null ? runner.getValue("score").intValue() : 0;
    }
}

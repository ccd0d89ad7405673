/*
 * Builds a list of text entries such as "forward(2)", "left()" and "right()" from finished
 * movement commands, using actual distances. A compass move is expanded into turns followed by a
 * forward entry. With a non-negative maxSize the list stops growing once full, keeping the
 * earliest entries and dropping later ones; toString joins entries with newlines.
 */
package robo.script.hook;

import java.util.ArrayList;
import java.util.List;

import robo.script.Program;
import robo.script.Value;
import robo.script.command.Command;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveCompassCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.util.ListStrings;
import robo.world.World;

public class MovementHistory implements ExecutionListener {
    private ArrayList<String> history;
    /**
     * Stays -1, meaning no cap, unless the capacity constructor sets it.
     */
    private int maxSize = -1;

    public MovementHistory() {
        history = new ArrayList<String>();
    }


    public MovementHistory(int maxSize) {
        history = new ArrayList<String>();
        this.maxSize = maxSize;
    }


    @Override
    public void programStart(Program program, World initialState) { }


    @Override
    public void programEnd(Program program, World terminalState) { }


    @Override
    public void commandStart(Command cmd, World currentState) { }


    @Override
    public void commandEnd(Command cmd, List<Value<Integer>> args, World currentState) {
        if (cmd instanceof MoveForwardCommand) {
            // Actual distance, so a move that fell short records the shorter value.
            add("forward(" + ((MoveForwardCommand)cmd).getActualAmount() + ")");
        } else if (cmd instanceof MoveBackwardCommand) {
            add("backward(" + ((MoveBackwardCommand)cmd).getActualAmount() + ")");
        } else if (cmd instanceof MoveCompassCommand) {
            MoveCompassCommand moveCompassCommand = (MoveCompassCommand) cmd;
            int rotClockWise = moveCompassCommand.getActualRotateClockwise();
            // 90 adds one right(), 180 two, -90 one left(); any other value, including -180, adds
            // no turn before the forward entry.
            switch (rotClockWise) {
                case 90: add("right()"); break;
                case 180: add("right()"); add("right()"); break;
                case -90: add("left()"); break;
            }
            add("forward(" + moveCompassCommand.getActualAmount() + ")");
        } else if (cmd instanceof RotateLeftCommand) {
            add("left()");
        } else if (cmd instanceof RotateRightCommand) {
            add("right()");
        }
    }


    // a negative maxSize means the history is unbounded
    private void add(String cmd) {
        // e.g. with maxSize 3 and two entries held, a 180 compass move adds one right() and drops
        // the second right() and the forward entry.
        if (maxSize < 0 || history.size() < maxSize) {
            history.add(cmd);
        }
    }


    public void reset() {
        // Keeps maxSize, so a capped history stays capped.
        history.clear();
    }


    public ArrayList<String> getHistory() {
        // Returns the live list, which later commands keep extending.
        return history;
    }

    @Override
    public String toString() {
        return ListStrings.toString(history, "", "", "\n");
    }
}

/*
 * Holds one flag that programEnd sets; all other callbacks are ignored. It stays set until a
 * caller clears it with setEnded(false), which lets the same instance detect a later programEnd.
 */
package robo.script.hook;

import java.util.List;

import robo.script.Program;
import robo.script.Value;
import robo.script.command.Command;
import robo.world.World;

/**
 * Detects end of program.
 */
public class EndListener implements ExecutionListener {
    private boolean ended;

    public EndListener() {
        this.ended = false;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    @Override
    public void commandStart(Command cmd, World currentState) {
    }


    @Override
    public void commandEnd(Command cmd, List<Value<Integer>> args, World currentState) {
    }


    @Override
    public void programStart(Program program, World initialState) {
    }


    @Override
    public void programEnd(Program program, World terminalState) {
        ended = true;
    }
}

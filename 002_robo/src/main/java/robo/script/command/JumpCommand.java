/*
 * Moves execution either by an offset or to an index, depending on its mode. It also carries a
 * steppable flag and prints as jumpRel or jumpAbs.
 */
package robo.script.command;

/**
 * {@code JumpCommand} moves execution to another command, either relative to the
 * current position or to an absolute index.
 */
public class JumpCommand extends Command {
    public enum Mode {
        relative, absolute
    }

    /**
     * Read as an offset in relative mode and as a target index in absolute mode.
     */
    private int jump;
    private Mode mode;
    private boolean steppable;

    public JumpCommand(int lineNumber, int jump, Mode mode) {
        this.lineNumber = lineNumber;
        this.jump = jump;
        this.mode = mode;
        // Defaults to steppable only for a real line number above zero, e.g. a jump built with
        // line -1 or 0 is not steppable; the four-argument constructor overrides this.
        this.steppable = lineNumber > 0;
    }

    public JumpCommand(int lineNumber, int jump, Mode mode, boolean steppable) {
        this.lineNumber = lineNumber;
        this.jump = jump;
        this.mode = mode;
        this.steppable = steppable;
    }

    public int getJump() {
        return jump;
    }

    public void setJump(int jump) {
        this.jump = jump;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isRelative() {
        return mode == Mode.relative;
    }

    public boolean isAbsolute() {
        return mode == Mode.absolute;
    }

    public boolean isSteppable() {
        return steppable;
    }

    public void setSteppable(boolean steppable) {
        this.steppable = steppable;
    }

    public String toString() {
        return mode == Mode.relative ? "jumpRel(" + jump + ")" : "jumpAbs(" + jump + ")";
    }
}

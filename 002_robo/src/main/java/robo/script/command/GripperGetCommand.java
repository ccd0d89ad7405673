/*
 * Primitive gripper get command that holds only a line number. Its key is "GripperGet", and
 * toString fetches the display name under that key from the Controller's resource manager.
 */
package robo.script.command;

import robo.Controller;

/**
 * Primitive robot command: pick up with the gripper.
 */
public class GripperGetCommand extends Command {
    public GripperGetCommand(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    @Override
    public String getRldKey() {
        return "GripperGet";
    }

    @Override
    public String toString() {
        return Controller.getInstance().getResourceManager().getCommandName("GripperGet");
    }
}

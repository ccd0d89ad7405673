/*
 * Primitive gripper eat command that holds only a line number. Its key is "GripperEat", and
 * toString fetches the display name under that key from the Controller's resource manager.
 */
package robo.script.command;

import robo.Controller;

/**
 * Primitive robot command: eat with the gripper.
 */
public class GripperEatCommand extends Command {
    public GripperEatCommand(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    @Override
    public String getRldKey() {
        return "GripperEat";
    }

    @Override
    public String toString() {
        return Controller.getInstance().getResourceManager().getCommandName("GripperEat");
    }
}

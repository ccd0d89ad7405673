/*
 * Primitive gripper put command that holds only a line number. Its key is "GripperPut", and
 * toString fetches the display name under that key from the Controller's resource manager.
 */
package robo.script.command;

import robo.Controller;

/**
 * Primitive robot command: put down with the gripper.
 */
public class GripperPutCommand extends Command {
    public GripperPutCommand(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    @Override
    public String getRldKey() {
        return "GripperPut";
    }

    @Override
    public String toString() {
        return Controller.getInstance().getResourceManager().getCommandName("GripperPut");
    }
}

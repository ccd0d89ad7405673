/*
 * Represents the stop-painting script command; toString shows the name the resource manager gives
 * for "StopPainting", the same key that getRldKey returns.
 */
package robo.script.command;

import robo.Controller;

/**
 * Command stop paint code.
 */
public class StopPaint extends Command {

    public StopPaint(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String toString() {
        return Controller.getInstance().getResourceManager().getCommandName("StopPainting");
    }

    public String getRldKey() {
        return "StopPainting";
    }

}

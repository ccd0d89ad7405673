/*
 * Primitive paint-white command that holds only a line number. toString uses the localized name
 * under "PaintWhite", or "paintWhite" when no Controller instance exists.
 */
package robo.script.command;

import robo.Controller;

/**
 * Primitive robot command: paint white.
 */
public class PaintWhite extends Command {
    public PaintWhite(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getRldKey() {
        return "PaintWhite";
    }

    public String toString() {
        return Controller.getInstance() == null ? "paintWhite" : Controller.getInstance().getResourceManager().getCommandName("PaintWhite");
    }
}

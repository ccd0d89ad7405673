/*
 * Primitive paint-black command that holds only a line number. toString uses the localized name
 * under "PaintBlack", or "paintBlack" when no Controller instance exists.
 */
package robo.script.command;

import robo.Controller;

/**
 * Primitive robot command: paint black.
 */
public class PaintBlack extends Command {
    public PaintBlack(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getRldKey() {
        return "PaintBlack";
    }

    public String toString() {
        return Controller.getInstance() == null ? "paintBlack" : Controller.getInstance().getResourceManager().getCommandName("PaintBlack");
    }
}

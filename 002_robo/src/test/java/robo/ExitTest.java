/*
 * Checks both ways of leaving the program with an unsaved script. The Exit action runs in a child
 * JVM because it ends the process. Closing the main window runs on the shared controller, where
 * Cancel must keep the program open.
 */
package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** File menu, Exit: the save prompt, then the program ends (in a JVM of its own). */
class ExitTest {

    private final Controller c = HeadlessController.get();

    @Test
    void exitAsksToSaveAChangedScriptThenEnds() throws Exception {
        List<String> out = ChildStart.run("exit", "-headless", "-local");
        assertTrue(out.contains("prompt=" + c.getResourceManager().getLabel("gui.message.ScriptNotSaved")), out.toString());
        // ChildStart exits with 3 if Exit returns, so exit=0 shows that the program ended itself.
        assertEquals("exit=0", out.get(out.size() - 1), out.toString());
    }

    @Test
    void closingTheWindowAsksTooAndCancelKeepsTheProgramRunning() {
        MenuDriver.onEdt(() -> {
            c.getScriptPanel().setText("left()\n");
        });
        AtomicBoolean asked = MenuDriver.answerNextDialog(MenuDriver.option(JOptionPane.CANCEL_OPTION));
        MenuDriver.onEdt(() -> {
            c.getFrame().dispatchEvent(new WindowEvent(c.getFrame(), WindowEvent.WINDOW_CLOSING));
        });
        assertTrue(asked.get());
        // The unchanged text shows that Cancel left the script as it was.
        assertEquals("left()\n", c.getScriptPanel().getText());
    }
}

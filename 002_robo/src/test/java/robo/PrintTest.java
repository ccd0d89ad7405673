/*
 * Clicks Print, records the script's text colour while the JDK's notice dialog is open, and then
 * checks that the colour was lightened during printing and restored afterwards.
 */
package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** File menu, Print: this machine has no printer, so the print call ends in the JDK's "no print service" notice. */
class PrintTest {

    private final Controller c = HeadlessController.get();

    @Test
    void printHandsTheLightenedScriptToThePrintCallAndRestoresItsColour() {
        final Color text = c.getScriptPanel().getTextColor();
        final AtomicReference<Color> duringPrint = new AtomicReference<Color>();
        // Runs while the print call still holds the dialog open, so the colour read here is the
        // one used for printing; OK then closes the dialog.
        MenuDriver.answerNextDialog(dialog -> {
            duringPrint.set(c.getScriptPanel().getTextArea().getForeground());
            MenuDriver.component(dialog, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
        });
        MenuDriver.click("PrintAction");
        // Each channel is raised by 30, so black (0,0,0) becomes (30,30,30); a channel above 225
        // would make this constructor throw.
        Color lighter = new Color(text.getRed() + 30, text.getGreen() + 30, text.getBlue() + 30);
        assertEquals(lighter, duringPrint.get());
        assertEquals(text, c.getScriptPanel().getTextArea().getForeground());
    }
}

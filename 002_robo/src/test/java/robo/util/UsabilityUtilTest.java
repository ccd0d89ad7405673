/*
 * Checks two UsabilityUtil helpers: getHref takes the first link target out of label HTML, and
 * makeEscapable binds Escape so that it closes a window through the window's own windowClosing
 * handling.
 */
package robo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class UsabilityUtilTest {

    @Test
    void theLinkOfALabelIsItsFirstHref() {
        // The attribute matches in any letter case, with spaces around "=" and single quotes, and
        // the later href "y" is ignored.
        assertEquals("http://www.example.org/a?b=1",
                UsabilityUtil.getHref("<html><font color=\"#666666\"><a HREF = 'http://www.example.org/a?b=1'>x</a> <a href=\"y\">y</a></font></html>"));
        // HTML with no link at all gives null.
        assertNull(UsabilityUtil.getHref("<html><span style=\"color:red\">Error</span></html>"));
    }

    @Test
    void escapeClosesTheWindowThroughItsOwnCloseHandling() throws Exception {
        final JFrame frame = new JFrame();
        final int[] closing = { 0 };
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closing[0]++;
            }
        });
        UsabilityUtil.makeEscapable(frame);
        // Swing state is touched on the event thread, and invokeAndWait waits for it to finish, so
        // the counter is already updated when the assertion runs.
        SwingUtilities.invokeAndWait(() -> {
            JRootPane root = frame.getRootPane();
            // Looks up the action bound to a plain Escape key in the window-wide input map and
            // fires it directly, with no real key press.
            Object key = root.getInputMap(JRootPane.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
            root.getActionMap().get(key).actionPerformed(null);
        });
        assertEquals(1, closing[0]);
        frame.dispose();
    }
}

package robo.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;

/**
 * Small helpers that make windows and components easier to use.
 */
public class UsabilityUtil {

    private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * Lets the Escape key close the frame. It sends a window-closing event, so
     * the frame's own close handling runs.
     */
    public static void makeEscapable(final JFrame frame) {
        JComponent root = frame.getRootPane();
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "closeWindow");
        root.getActionMap().put("closeWindow", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    /**
     * Makes the link in the label's HTML text clickable: a click opens its
     * href in the browser. A label without a link is left as it is.
     */
    public static void makeLinkable(final JLabel label) {
        if (getHref(label.getText()) == null)
            return;
        label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                String href = getHref(label.getText());
                if (href != null)
                    BrowserLaunch.openURL(href);
            }
        });
    }

    /**
     * @return the first href in the HTML text, or null when it has none
     */
    static String getHref(String html) {
        if (html == null)
            return null;
        Matcher m = HREF.matcher(html);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Lets the mouse wheel over target move the slider by step per notch;
     * turning the wheel away from the user raises the value.
     */
    public static void makeScrollable(final JSlider slider, final int step, Component target) {
        target.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                slider.setValue(slider.getValue() - e.getWheelRotation() * step);
            }
        });
    }
}

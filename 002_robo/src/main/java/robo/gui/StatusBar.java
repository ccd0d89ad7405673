package robo.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status bar at the bottom of the main window. It shows one label at a
 * time, which the controller and the virtual machine replace.
 */
public class StatusBar extends JPanel {

    private JLabel mainLabel;

    public StatusBar() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        // An empty label keeps the bar's height when nothing is shown.
        add(new JLabel(" "), BorderLayout.EAST);
    }

    /**
     * Replaces the label shown on the left; null clears it.
     */
    public void setMainLabel(JLabel label) {
        if (mainLabel != null)
            remove(mainLabel);
        mainLabel = label;
        if (label != null)
            add(label, BorderLayout.CENTER);
        revalidate();
        repaint();
    }
}

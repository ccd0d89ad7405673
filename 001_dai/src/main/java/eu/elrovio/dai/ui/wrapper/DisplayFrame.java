package eu.elrovio.dai.ui.wrapper;

import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Observable;
import eu.elrovio.dai.util.Observer;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The game window: the display with a message line below. It follows the world it observes and
 * repaints after every change.
 */
public class DisplayFrame extends JFrame implements Observer {

    private Display display;
    private JLabel messages = new JLabel(" ");

    public DisplayFrame(Display display) {
        super("dai");
        this.display = display;
        getContentPane().add(display.getComponent(), BorderLayout.CENTER);
        getContentPane().add(messages, BorderLayout.SOUTH);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setVisible(true);
    }

    /**
     * Called from the world thread and from the event thread, so it only hands work on to the
     * event thread and never waits for it.
     */
    public void update(final Observable o, final Object arg) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if ("active_level_changed".equals(arg)) {
                    display.setLevel(((GameWorld) o).getActiveLevel());
                } else if (arg instanceof String[] && "message".equals(((String[]) arg)[0])) {
                    messages.setText(((String[]) arg)[1]);
                }
                repaint();
            }
        });
    }

}

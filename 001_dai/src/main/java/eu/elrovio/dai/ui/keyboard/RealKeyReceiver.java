package eu.elrovio.dai.ui.keyboard;

import eu.elrovio.dai.util.Observable;
import eu.elrovio.dai.util.Observer;

import java.awt.event.KeyEvent;

/**
 * The turn gate between the keyboard and the world thread. When the player character waits for a
 * key, the world thread stops here until a key that the game maps has been handled; other keys
 * and keys pressed while nobody waits are ignored.
 */
public class RealKeyReceiver implements KeyReceiver, Observer {

    private KeyProcessor kp;
    private boolean waiting;

    public RealKeyReceiver(KeyProcessor kp) {
        this.kp = kp;
    }

    public synchronized void keyPressed(KeyEvent e) {
        if (!waiting || !kp.isGameListening()) return;
        kp.keyPressed(e);
        if (e.isConsumed()) {
            waiting = false;
            notifyAll();
        }
    }

    public synchronized void update(Observable o, Object arg) {
        if (!"waiting_for_key".equals(arg)) return;
        waiting = true;
        try {
            while (waiting) wait();
        } catch (InterruptedException e) {
            waiting = false;
            Thread.currentThread().interrupt();
        }
    }

}

/*
 * Callback that receives each forwarded key press event.
 */
package eu.elrovio.dai.ui.keyboard;

import java.awt.event.KeyEvent;

public interface KeyReceiver {

    public void keyPressed( KeyEvent e );
    
}

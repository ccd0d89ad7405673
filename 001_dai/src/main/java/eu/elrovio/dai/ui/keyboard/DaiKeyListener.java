package eu.elrovio.dai.ui.keyboard;

import eu.elrovio.dai.util.Debug;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Se encarga de avisar mediante un KeyReceiver de que se ha presionado una tecla. 
 *
 */
public class DaiKeyListener extends KeyAdapter {

    private KeyReceiver receiver;
    
    public DaiKeyListener( KeyReceiver receiver )
    {
        this.receiver = receiver; 
    }
    
    /**
     * The receiver runs before the debug print, so the game reacts even if printing is slow.
     */
    public void keyPressed(KeyEvent e) {
        receiver.keyPressed(e);
        Debug.println(e);
    }

}

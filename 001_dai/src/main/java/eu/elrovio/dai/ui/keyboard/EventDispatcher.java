package eu.elrovio.dai.ui.keyboard;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

/**
 * Para captura los eventos de teclado, pero no a través del típico KeyListener, sino
 * reenviándolos siempre al frame a través del manejador de foco.
 * 
 *
 */
public class EventDispatcher implements KeyEventDispatcher {
   
    /**
     * Every key event is forwarded to this frame, whatever component has focus.
     */
    private JFrame frame;
    private KeyboardFocusManager manager;
    
    public EventDispatcher( JFrame frame, KeyboardFocusManager manager)
    {
        this.frame = frame;
        this.manager = manager;
    }
    
    public boolean dispatchKeyEvent(KeyEvent e) {
        manager.redispatchEvent(frame, e);
        // True tells the focus manager the event is handled, so no other dispatching happens.
        return true;        
    }
}

package eu.elrovio.dai.ui.keyboard;

import java.awt.AWTKeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

/**
 * Objeto que almacena toda la información necesaria para identificar
 * de forma única una tecla o combinación de teclas pulsadas, es decir,
 * la tecla que se ha pulsado y los modificadores que se han empleado.
 * @see java.awt.event.KeyEvent Las teclas modificadoras funcionan como en esta clase.
 * Es una tecla modificadora si y sólo si su KeyChar está indefinido.
 */
public class KeyDescriptor {

    private int keyCode;
    private char keyChar;    
    private boolean alt;
    private boolean control;
    
    //No usaremos el modificador shift, da problemas.
    
    public KeyDescriptor()
    {
        // Both CHAR_UNDEFINED and 0 mean "no char". Fields left at their default hold 0, so every
        // check tests both.
        this.keyCode = KeyEvent.VK_UNDEFINED;
        this.keyChar = KeyEvent.CHAR_UNDEFINED;
    }
    
    public KeyDescriptor(int keyCode) {
        this();
        this.keyCode = keyCode;
    }
    
    public KeyDescriptor(char keyChar) {
        this();
        this.keyChar = keyChar;
    }
    
    /**
     * Constructor general.
     * @param keyCode Normalmente KeyEvent.VK_UNDEFINED.
     * @param keyChar Normalmente un carácter sin combinación de teclas.
     */
    public KeyDescriptor(int keyCode, char keyChar) {
        // Alt and control stay false.
        this.keyCode = keyCode;
        this.keyChar = keyChar;
    }
    
    public KeyDescriptor(int keyCode, char keyChar, boolean alt, boolean control)
    {
        this(keyCode, keyChar);
        this.alt = alt;
        this.control = control;
    }
    
    /**
     * Crea un KeyDescriptor a partir de un evento de pulsación de teclado.
     * 
     */
    public KeyDescriptor(KeyEvent evt)
    {
        control = evt.isControlDown();
        alt = evt.isAltDown();
        char ch = evt.getKeyChar();
        // Ctrl with a letter gives a control char (Ctrl+K gives 11); the key's own char is kept.
        if (control && ch > 0 && ch < ' ') ch = Character.toLowerCase((char) evt.getKeyCode());
        // A printable char is kept instead of the code, so the same char matches whatever physical
        // key produced it.
        if (ch == KeyEvent.CHAR_UNDEFINED || ch == 0)
            {
            keyCode = evt.getKeyCode(); 
            }
        else {
            keyChar = ch;
        }
    }
    
    /**
     * Crea un KeyDescriptor sede acuerdo con la descripción.
     * @param description Una serie de tokens separados por +. Entre las combinaciones
     * admitidas están, por ejemplo, "{$} {\alt+a} {.} etc.
     */
    public KeyDescriptor(String description)
    {
        // Since "+" is the separator, "+" itself can never be described as a key char.
        StringTokenizer st = new StringTokenizer(description, "+");
        while (st.hasMoreTokens())
        {
            String cur = st.nextToken();
            if (cur.equalsIgnoreCase("ctrl") || cur.equalsIgnoreCase("control"))
            {
                control = true;
            } else if (cur.equalsIgnoreCase("alt") || cur.equalsIgnoreCase("alt"))
            {
                alt = true;
            } else if (cur.length() == 1) {//1 char
                keyChar = cur.charAt(0);
            } else { //key combination string
                // Multi-letter tokens such as "UP" go through AWTKeyStroke. An unparsable token
                // throws IllegalArgumentException.
                AWTKeyStroke ks = AWTKeyStroke.getAWTKeyStroke(cur);
                this.keyCode = ks.getKeyCode();
            }
        }
    }

    /**
     * @return the keyCode
     */
    public int getKeyCode() {
        return keyCode;
    }

    /**
     * @return the keyChar
     */
    public char getKeyChar() {
        return keyChar;
    }

    /**
     * @param keyCode the keyCode to set
     */
    public void setKeyCode(int keyCode) {
        // Do not change a descriptor while it is a key in a HashMap; its hash would change.
        this.keyCode = keyCode;
    }

    /**
     * @param keyChar the keyChar to set
     */
    public void setKeyChar(char keyChar) {
        this.keyChar = keyChar;
    }
    
    /**
     * Comprueba la igualdad de dos objetos KeyDescriptor comprobando la igualdad de todos
     * sus atributos.
     */
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (obj.getClass() != this.getClass()) return false;
        KeyDescriptor kd = (KeyDescriptor) obj;
        if (this.alt != kd.alt) return false;
        if (this.control != kd.control) return false;
        // When this side has a char, only chars are compared and keyCode is ignored. This matches
        // hashCode.
        if (this.keyChar == KeyEvent.CHAR_UNDEFINED || this.keyChar == 0)
            return this.keyCode == kd.keyCode;
        else return this.keyChar == kd.keyChar;
    }
    
    /**
     * Calcula el hashcode teniendo en cuenta el keyChar si lo hay, el keyCode si no lo hay,
     * y los modificadores
     */
    public int hashCode()
    {
        int hash = 7;
        // For example, 'a' (97) with no modifiers gives 31*7+97 = 314. Alt then makes it 31*314+1
        // = 9735.
        if (keyChar != KeyEvent.CHAR_UNDEFINED && keyChar != 0) hash = 31 * hash + keyChar;
        else hash = 31 * hash + keyCode;
        if (alt) hash = 31 * hash + 1;
        // Alt-only and control-only give the same hash. Equals still tells them apart.
        if (control) hash = 31 * hash + 1;        
        return hash;
    }
    
    /**
     * Creates a string that can be read by the constructor of this class taking a String
     * as parameter.
     * 
     * <p>A key code is written by its VK name, as in UP or PAGE_UP, which AWTKeyStroke reads back.
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        // Order Ctrl, Alt, key, which the String constructor accepts in any order.
        if (control) result.append("Ctrl+");
        if (alt) result.append("Alt+");
        if (keyChar != KeyEvent.CHAR_UNDEFINED && keyChar != 0)
            result.append(keyChar);
        else result.append(AWTKeyStroke.getAWTKeyStroke(keyCode, 0).toString().replace("pressed ", ""));
        
        return result.toString();
    }
    
    public int getModifiers( )
    {
        int theMods = 0;
        // Uses the extended *_DOWN_MASK flags, the same as translateModifiers.
        if (control) theMods |= InputEvent.CTRL_DOWN_MASK;
        if (alt)  theMods |= InputEvent.ALT_DOWN_MASK;
        return theMods;
    }
}

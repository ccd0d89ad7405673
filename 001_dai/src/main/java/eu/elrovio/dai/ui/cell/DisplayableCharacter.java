/*
 * A fixed character and colour to draw, always at display priority 100; toString yields just the
 * character.
 */
package eu.elrovio.dai.ui.cell;

import java.awt.Color;

public class DisplayableCharacter implements DisplayableObject {

    char c;
    Color color;
    
    public DisplayableCharacter(char c, Color color) {
        this.c = c;
        this.color = color;
    }
    
    public char getChar() {
        return this.c;
    }

    public Color getColor() {
        return this.color;
    }

    public int getDisplayPriority() {
        
        return 100;
    }
    
    public String toString()
    {
    	return Character.toString(c);
    }

}

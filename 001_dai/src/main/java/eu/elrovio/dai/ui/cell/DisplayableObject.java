/*
 * Something drawable as a single coloured character with a sort priority.
 */
package eu.elrovio.dai.ui.cell;

import java.awt.Color;

public interface DisplayableObject {

    public char getChar();
    public Color getColor();
    public int getDisplayPriority();
    
}

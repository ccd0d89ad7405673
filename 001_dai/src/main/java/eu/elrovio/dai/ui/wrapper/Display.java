package eu.elrovio.dai.ui.wrapper;

import eu.elrovio.dai.world.level.Level;

import javax.swing.JComponent;

/**
 * Shows a level as a grid of cells.
 */
public interface Display {

    /**
     * Sets how many rows and columns of cells are shown.
     */
    public void setSize(int rows, int cols);

    public void setLevel(Level l);

    /**
     * The Swing component that paints the level.
     */
    public JComponent getComponent();

}

package eu.elrovio.dai.ui.simascii;

import eu.elrovio.dai.ui.cell.DisplayableObject;
import eu.elrovio.dai.ui.wrapper.Display;
import eu.elrovio.dai.util.SortedList;
import eu.elrovio.dai.world.level.Level;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Paints a level as coloured characters of a monospaced font on black, as a text terminal would.
 * Each seen cell shows its highest-priority object; unseen cells stay blank.
 */
public class SimulatedAsciiDisplay implements Display {

    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 14);

    private int rows;
    private int cols;
    private volatile Level level;

    private JComponent component = new JComponent() {
        protected void paintComponent(Graphics g) {
            paintLevel(g);
        }
    };

    public SimulatedAsciiDisplay() {
        component.setOpaque(true);
        component.setFont(FONT);
    }

    public void setSize(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        FontMetrics fm = component.getFontMetrics(FONT);
        component.setPreferredSize(new Dimension(cols * fm.charWidth('W'), rows * fm.getHeight()));
        component.revalidate();
    }

    public void setLevel(Level l) {
        this.level = l;
        component.repaint();
    }

    public JComponent getComponent() {
        return component;
    }

    private void paintLevel(Graphics g) {
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, component.getWidth(), component.getHeight());
        Level l = level;
        if (l == null) return;
        g.setFont(FONT);
        FontMetrics fm = g.getFontMetrics();
        int w = fm.charWidth('W');
        int h = fm.getHeight();
        boolean[][] seen = l.getSeen();
        for (int r = 0; r < Math.min(rows, l.getRows()); r++) {
            for (int c = 0; c < Math.min(cols, l.getCols()); c++) {
                if (!seen[r][c]) continue;
                DisplayableObject top;
                // The world thread may change the cell while it is painted; such a cell is
                // drawn again on the next repaint.
                try {
                    SortedList cell = l.get(r, c);
                    top = (DisplayableObject) cell.get(cell.size() - 1);
                } catch (RuntimeException e) {
                    continue;
                }
                if (top == null) continue;
                g.setColor(top.getColor());
                g.drawString(String.valueOf(top.getChar()), c * w, r * h + fm.getAscent());
            }
        }
    }

}

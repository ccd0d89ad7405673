package eu.elrovio.dai.world.gen;

import eu.elrovio.dai.gameplay.world.LevelDescriptor;
import eu.elrovio.dai.ui.cell.DisplayPriorityComparator;
import eu.elrovio.dai.ui.cell.DisplayableCharacter;
import eu.elrovio.dai.ui.cell.DisplayableObject;
import eu.elrovio.dai.util.SortedList;
import eu.elrovio.dai.world.gen.strategy.SimpleStairGenerationStrategy;
import eu.elrovio.dai.world.level.Level;

import java.awt.Color;

/**
 * Builds levels of a set size. The terrain objects are shared and compared by identity, so every
 * cell holds one of these very objects.
 */
public abstract class LevelGenerator {

    public static final DisplayableObject WALL = new DisplayableCharacter('#', Color.GRAY);
    public static final DisplayableObject GROUND = new DisplayableCharacter('.', Color.LIGHT_GRAY);
    public static final DisplayableObject CLOSED_DOOR = new DisplayableCharacter('+', Color.ORANGE);
    public static final DisplayableObject OPEN_DOOR = new DisplayableCharacter('/', Color.ORANGE);

    protected int rows;
    protected int cols;

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    /**
     * Builds the terrain of the set size, links the level to its descriptor and adds the stairs
     * of the descriptor's connections.
     */
    public Level generate(LevelDescriptor ld) {
        Level l = generate(rows, cols);
        l.setDescriptor(ld);
        new SimpleStairGenerationStrategy().addStairs(l);
        return l;
    }

    /**
     * Builds terrain only: every cell holds one terrain object, and the outer ring is wall.
     */
    public abstract Level generate(int rows, int cols);

    /**
     * Puts the terrain into the cells of l, each cell a list sorted by display priority.
     */
    protected static Level fill(Level l, DisplayableObject[][] terrain) {
        for (int r = 0; r < terrain.length; r++) {
            for (int c = 0; c < terrain[r].length; c++) {
                SortedList cell = new SortedList(new DisplayPriorityComparator());
                cell.add(terrain[r][c]);
                l.getGrid()[r][c] = cell;
            }
        }
        return l;
    }

}

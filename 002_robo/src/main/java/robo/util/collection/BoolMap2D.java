/*
 * A fixed grid of booleans that keeps a count of its true cells up to date. Reads outside the grid
 * return the default value, and writes outside it are ignored.
 */
package robo.util.collection;

import java.util.Arrays;

/**
 * A 2D map of booleans.
 * To make this simpler and more efficient, it's limited to a 2d array of booleans
 */
public class BoolMap2D {
    private boolean[][] map;
    private boolean defaultValue;
    // The number of 'true' values in the map
    private int trueCount;

    public BoolMap2D(boolean[][] map) {
        // The array passed in is used as is, and the count starts at 0.
        this.map = map;
        trueCount = 0;
    }

    public BoolMap2D(int rows, int columns) {
        // defaultValue stays false here.
        map = new boolean[rows][columns];
        trueCount = 0;
    }

    public BoolMap2D(int rows, int columns, boolean defaultValue) {
        map = new boolean[rows][columns];
        this.defaultValue = defaultValue;
        setAll(defaultValue);
    }

    public void setAll(boolean b) {
        for (boolean[] rows : map) {
            Arrays.fill(rows, b);
        }
        // This assumes every row is as long as the first. For example, 3 rows of 4 set to true
        // give 12. Setting true on a grid with no rows fails on map[0].
        trueCount = b ? map.length * map[0].length : 0;
    }

    public boolean get(int row, int col) {
        if (0 <= row && row < map.length) {
            boolean[] cols = map[row];
            if (0 <= col && col < cols.length) {
                return cols[col];
            } else {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public int getTrueCount() {
        return trueCount;
    }

    public void set(int row, int col, boolean b) {
        if (0 <= row && row < map.length) {
            boolean[] cols = map[row];
            if (0 <= col && col < cols.length) {
                boolean oldVal = cols[col];
                cols[col] = b;
                // Update the trueCount
                if (!oldVal && b) {
                    trueCount++;
                } else if (oldVal && !b) {
                    trueCount--;
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (boolean[] row : map) {
            for (boolean b : row) {
                // A true cell prints as '1' and a false one as a space, one line per row.
                sb.append(b ? '1' : ' ');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}

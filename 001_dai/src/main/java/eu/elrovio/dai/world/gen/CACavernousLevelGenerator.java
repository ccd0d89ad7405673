package eu.elrovio.dai.world.gen;

import eu.elrovio.dai.ui.cell.DisplayableObject;
import eu.elrovio.dai.util.Roll;
import eu.elrovio.dai.world.level.CavernousLevel;
import eu.elrovio.dai.world.level.Level;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Grows caves with a cellular automaton: random walls, smoothed a few times, of which only the
 * largest open region is kept.
 */
public class CACavernousLevelGenerator extends LevelGenerator {

    public Level generate(int rows, int cols) {
        boolean[][] wall = new boolean[rows][cols];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                wall[r][c] = isBorder(r, c, rows, cols) || Roll.randomInt(99) < 45;
        // A cell becomes wall if at least 5 of the 9 cells around it, itself included, are wall.
        for (int pass = 0; pass < 5; pass++) {
            boolean[][] next = new boolean[rows][cols];
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    int walls = 0;
                    for (int dr = -1; dr <= 1; dr++)
                        for (int dc = -1; dc <= 1; dc++) {
                            int rr = r + dr;
                            int cc = c + dc;
                            if (rr < 0 || cc < 0 || rr >= rows || cc >= cols || wall[rr][cc]) walls++;
                        }
                    next[r][c] = isBorder(r, c, rows, cols) || walls >= 5;
                }
            }
            wall = next;
        }
        int[][] region = new int[rows][cols];
        int largest = 0;
        int largestSize = 0;
        int regions = 0;
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                if (!wall[r][c] && region[r][c] == 0) {
                    int size = flood(wall, region, r, c, ++regions);
                    if (size > largestSize) {
                        largestSize = size;
                        largest = regions;
                    }
                }
        // A cave with no open cell at all is grown again, so that every level has floor.
        if (largestSize == 0) return generate(rows, cols);
        DisplayableObject[][] terrain = new DisplayableObject[rows][cols];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                terrain[r][c] = region[r][c] == largest && !wall[r][c] ? GROUND : WALL;
        return fill(new CavernousLevel(rows, cols), terrain);
    }

    private static boolean isBorder(int r, int c, int rows, int cols) {
        return r == 0 || c == 0 || r == rows - 1 || c == cols - 1;
    }

    /**
     * Marks the open cells joined to (row,col) with id and returns how many there are.
     */
    private static int flood(boolean[][] wall, int[][] region, int row, int col, int id) {
        Deque<int[]> todo = new ArrayDeque<int[]>();
        todo.push(new int[] {row, col});
        region[row][col] = id;
        int size = 0;
        while (!todo.isEmpty()) {
            int[] p = todo.pop();
            size++;
            int[][] steps = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
            for (int[] s : steps) {
                int r = p[0] + s[0];
                int c = p[1] + s[1];
                if (!wall[r][c] && region[r][c] == 0) {
                    region[r][c] = id;
                    todo.push(new int[] {r, c});
                }
            }
        }
        return size;
    }

}

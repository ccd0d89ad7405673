package eu.elrovio.dai.world.gen;

import eu.elrovio.dai.ui.cell.DisplayableObject;
import eu.elrovio.dai.util.Roll;
import eu.elrovio.dai.world.level.DungeonLevel;
import eu.elrovio.dai.world.level.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds rooms apart from each other, joins each to the one before by a corridor, and puts doors
 * where a corridor meets a room wall.
 */
public class DungeonGenerator extends LevelGenerator {

    public Level generate(int rows, int cols) {
        DisplayableObject[][] terrain = new DisplayableObject[rows][cols];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                terrain[r][c] = WALL;
        // Each room is {top row, left column, height, width}.
        List<int[]> rooms = new ArrayList<int[]>();
        int attempts = 4 * (rows * cols / 150 + 2);
        for (int i = 0; i < attempts; i++) {
            int h = 3 + Roll.randomInt(Math.min(5, rows / 4));
            int w = 4 + Roll.randomInt(Math.min(10, cols / 4));
            // The first room lies in the lower half, so that half always has floor.
            int top = rooms.isEmpty() ? rows / 2 + Roll.randomInt(rows - h - 1 - rows / 2)
                    : 1 + Roll.randomInt(rows - h - 2);
            int left = 1 + Roll.randomInt(cols - w - 2);
            if (isFree(terrain, top - 1, left - 1, h + 2, w + 2)) {
                for (int r = top; r < top + h; r++)
                    for (int c = left; c < left + w; c++)
                        terrain[r][c] = GROUND;
                rooms.add(new int[] {top, left, h, w});
            }
        }
        for (int i = 1; i < rooms.size(); i++) {
            int[] a = rooms.get(i - 1);
            int[] b = rooms.get(i);
            int ra = a[0] + a[2] / 2;
            int ca = a[1] + a[3] / 2;
            int rb = b[0] + b[2] / 2;
            int cb = b[1] + b[3] / 2;
            // An L-shaped corridor, bending at one of the two corners chosen at random.
            int bendRow = Roll.randomInt(1) == 0 ? ra : rb;
            int bendCol = bendRow == ra ? cb : ca;
            dig(terrain, ra, ca, bendRow, bendCol);
            dig(terrain, bendRow, bendCol, rb, cb);
        }
        for (int[] room : rooms) {
            for (int r = room[0] - 1; r <= room[0] + room[2]; r++)
                for (int c = room[1] - 1; c <= room[1] + room[3]; c++)
                    if (terrain[r][c] == GROUND && isDoorway(terrain, r, c))
                        terrain[r][c] = Roll.randomInt(3) == 0 ? OPEN_DOOR : CLOSED_DOOR;
        }
        return fill(new DungeonLevel(rows, cols), terrain);
    }

    private static boolean isFree(DisplayableObject[][] terrain, int top, int left, int h, int w) {
        for (int r = top; r < top + h; r++)
            for (int c = left; c < left + w; c++)
                if (terrain[r][c] != WALL) return false;
        return true;
    }

    /**
     * Turns the straight line of wall between the two cells into ground.
     */
    private static void dig(DisplayableObject[][] terrain, int r1, int c1, int r2, int c2) {
        int r = r1;
        int c = c1;
        while (true) {
            if (terrain[r][c] == WALL) terrain[r][c] = GROUND;
            if (r == r2 && c == c2) return;
            r += Integer.signum(r2 - r);
            c += Integer.signum(c2 - c);
        }
    }

    /**
     * A doorway is a gap in a wall: walls on two opposite sides and open cells on the other two.
     * Room interiors are never doorways, as they have no walls on opposite sides.
     */
    private static boolean isDoorway(DisplayableObject[][] terrain, int r, int c) {
        boolean wallNS = terrain[r - 1][c] == WALL && terrain[r + 1][c] == WALL;
        boolean wallEW = terrain[r][c - 1] == WALL && terrain[r][c + 1] == WALL;
        boolean openNS = terrain[r - 1][c] != WALL && terrain[r + 1][c] != WALL;
        boolean openEW = terrain[r][c - 1] != WALL && terrain[r][c + 1] != WALL;
        return (wallNS && openEW) || (wallEW && openNS);
    }

}

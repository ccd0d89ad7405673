package eu.elrovio.dai.util;

/**
 * The eight compass directions, each with its step in rows and columns.
 */
public enum Direction {

    NORTH(-1, 0), SOUTH(1, 0), EAST(0, 1), WEST(0, -1),
    NORTHEAST(-1, 1), NORTHWEST(-1, -1), SOUTHEAST(1, 1), SOUTHWEST(1, -1);

    final int rowStep;
    final int colStep;

    private Direction(int rowStep, int colStep) {
        this.rowStep = rowStep;
        this.colStep = colStep;
    }

}

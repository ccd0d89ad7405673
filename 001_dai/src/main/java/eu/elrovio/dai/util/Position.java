package eu.elrovio.dai.util;

/**
 * An immutable cell of a level, given as row and column. Rows grow southward and columns
 * eastward.
 */
public class Position {

    private final int row;
    private final int col;

    public Position(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    /**
     * Returns the neighbouring cell one step away in the given direction.
     */
    public Position move(Direction d) {
        return new Position(row + d.rowStep, col + d.colStep);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Position)) return false;
        Position p = (Position) obj;
        return p.row == row && p.col == col;
    }

    public int hashCode() {
        return 31 * row + col;
    }

}

package eu.elrovio.dai.world.level;

/**
 * Just a kind of level
 */
public class DungeonLevel extends Level {

    public DungeonLevel() {
    }

    /**
     * Builds a grid of rows by cols with null cells.
     */
    public DungeonLevel(int rows, int cols) {
        super(rows,cols);
    }

}

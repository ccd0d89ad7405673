package eu.elrovio.dai.world.level;

/**
 * Just a kind of level
 */
public class CavernousLevel extends Level {

    /**
     * Leaves grid and seen null until a grid is supplied.
     */
    public CavernousLevel() {
    }

    public CavernousLevel(int rows, int cols) {
        super(rows,cols);
    }

}

package eu.elrovio.dai.world.level;

/**
 * Just a kind of level
 */
public class DungeonLevel extends Level {

    public DungeonLevel() {
    }

    /**
     * Builds a grid of x rows and y columns with null cells.
     */
    public DungeonLevel(int x, int y) {
        super(x,y);
    }

}

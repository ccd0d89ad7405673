package robo.world.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import robo.Controller;
import robo.HeadlessController;
import robo.script.RoboCompiler5;
import robo.world.TileMap;

/**
 * A "# map:" line in a script makes the map, as a run in the program does before it compiles.
 */
class MapDirectiveTest {

    static TileMap open(String spec) {
        Controller controller = HeadlessController.get();
        assertTrue(RoboCompiler5.preprocess(controller.getResourceManager(), "# map: " + spec + "\nforward(1)\n"));
        return controller.getWorld().getMap();
    }

    static int clearTiles(TileMap map) {
        int n = 0;
        for (int x = 0; x < map.getWidth(); x++)
            for (int y = 0; y < map.getHeight(); y++)
                if (map.isClear(x, y)) n++;
        return n;
    }

    @Test
    void eachGeneratorBuildsItsMap() {
        // generated maps get a frame of two tiles on each side
        TileMap area = open("area(6,4)");
        assertEquals(10, area.getWidth());
        assertEquals(8, area.getHeight());
        assertEquals(24, clearTiles(area));

        // a maze of 3 by 2 cells: 6 cells joined by 5 passages, the robot in the first cell
        TileMap maze = open("maze(3,2)");
        assertEquals(7, maze.getWidth());
        assertEquals(5, maze.getHeight());
        assertEquals(11, clearTiles(maze));
        assertEquals(1, maze.getRobotStartX());
        assertEquals(1, maze.getRobotStartY());
        String seeded = open("maze(9,9,7)").toMapString();
        assertEquals(seeded, open("maze(9,9,7)").toMapString());
        assertNotEquals(seeded, open("maze(9,9,8)").toMapString());

        TileMap islands = open("islands(12,8)");
        assertEquals(16, islands.getWidth());
        assertEquals(1, islands.getBeacons().size());
        assertTrue(islands.getExtras().size() > 0);

        TileMap dungeon = open("dungeon(20,16)");
        assertEquals(24, dungeon.getWidth());
        assertEquals(20, dungeon.getHeight());
        assertTrue(clearTiles(dungeon) > 20);

        TileMap cave = open("cave(12,8)");
        assertEquals(16, cave.getWidth());
        assertTrue(clearTiles(cave) > 0);

        TileMap forest = open("forest(10,6)");
        assertEquals(14, forest.getWidth());
        assertTrue(forest.getExtras().size() > 0);

        // "Hi" in letters of S tiles
        TileMap text = open("text(Hi)");
        assertTrue(text.getWidth() > 20);
        assertTrue(text.toMapString().contains("SSSSSSSSSS"));

        TileMap mandelbrot = open("mandelbrot");
        assertEquals(91, mandelbrot.getWidth());
        assertTrue(mandelbrot.getBeacons().size() > 100);

        // any other name is a map file, here from the maps folder
        assertTrue(open("maze.map").getWidth() > 0);
    }

    @Test
    void islandsWithNoLandBeforeTheLastCellKeepTheirWidth() {
        // every cell of this 2 by 2 map is water, so the start goes on the last cell
        assertEquals(6, open("islands(2,2,6)").getWidth());
    }
}

/*
 * Each test builds a fresh painted map through the shared headless controller's resource manager.
 * It then checks the white paint at (2, 1) after a skin-scaled copy, after a trip through the
 * server's map form and after Gson writes and reads the map back.
 */
package robo.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import robo.Controller;
import robo.HeadlessController;

/** A map's paint and tiles carried into its copies: the scaled map, the server's map and JSON. */
class TileMapTest {

    private final Controller c = HeadlessController.get();

    private TileMap paintedMap() throws Exception {
        // Five rows of five characters follow the "map:" header, and the checks later look at (2,
        // 1), inside the area passed to paint.
        TileMap map = c.getResourceManager().loadMap("map:\nAAAAA\nA @ A\nA * A\nAAAAA\n");
        map.paint(1, 1, 3, 1, Robot.Paint.white);
        return map;
    }

    @Test
    void theScaledMapAndTheServersMapKeepTheWhitePaint() throws Exception {
        TileMap map = paintedMap();
        assertTrue(map.createScaledMap(c.getResourceManager().getSkin()).isPaintedWhite(2, 1));
        assertTrue(TileMap.fromRoboMap(map.toRoboMap()).isPaintedWhite(2, 1));
    }

    @Test
    void jsonWrittenByTheAdapterIsReadBack() throws Exception {
        TileMap map = paintedMap();
        // A bare TileMap is registered as the adapter, so it has to both write and read TileMap
        // JSON for this round trip. assertEquals then depends on TileMap.equals comparing the
        // contents of the two maps.
        Gson gson = new GsonBuilder().registerTypeAdapter(TileMap.class, new TileMap()).create();
        TileMap back = gson.fromJson(gson.toJson(map, TileMap.class), TileMap.class);
        assertEquals(map, back);
        assertTrue(back.isPaintedWhite(2, 1));
    }
}

package robo.world.floodfill;

/**
 * The types that the flood fill algorithm interfaces name; no algorithm implements them yet.
 */
public class Floodfill {

    /**
     * Options of a fill.
     */
    public static class Flags {
    }

    /**
     * What a fill reached.
     */
    public static class FillResult {
    }
}

package robo.world.pathfinding;

/**
 * The types that the path finding algorithm interfaces name; no algorithm implements them yet.
 */
public class Pathfinding {

    /**
     * Options of a search.
     */
    public static class Flags {
    }

    /**
     * Distance estimate used by a search.
     */
    public enum Heuristic {
    }
}

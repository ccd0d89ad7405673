package robo.server;

/**
 * The map as it is sent to clients; the field names are the names on the wire.
 */
public class RoboMap {

    /**
     * The map characters, row by row ([y][x]).
     */
    public char[][] mapLines;
    public Paint[] paintLines;
    public Extra[] extraLines;
    public Robot[] robotLines;
    public Beacon[] beaconLines;

    public RoboMap() { }

    /**
     * A painted stroke: type "|", "-" or ".", color "w" or "b".
     */
    public static class Paint {
        public int x, y;
        public String type, color;

        public Paint(int x, int y, String type, String color) {
            this.x = x; this.y = y; this.type = type; this.color = color;
        }
    }

    /**
     * An extra tile, id is its tile name.
     */
    public static class Extra {
        public String id;
        public int x, y;

        public Extra(String id, int x, int y) {
            this.id = id; this.x = x; this.y = y;
        }
    }

    public static class Robot {
        public String id;
        public int x, y;

        public Robot(String id, int x, int y) {
            this.id = id; this.x = x; this.y = y;
        }
    }

    public static class Beacon {
        public int x, y;
        public String type, id;

        public Beacon(int x, int y, String type, String id) {
            this.x = x; this.y = y; this.type = type; this.id = id;
        }
    }
}

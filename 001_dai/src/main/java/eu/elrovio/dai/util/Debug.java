package eu.elrovio.dai.util;

/**
 * Debug output to stderr, off unless the program runs with -Ddai.debug=true.
 */
public final class Debug {

    private static final boolean ON = Boolean.getBoolean("dai.debug");

    private Debug() {}

    public static void println(Object o) {
        if (ON) System.err.println(o);
    }

}

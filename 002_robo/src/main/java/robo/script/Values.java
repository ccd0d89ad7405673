package robo.script;

/**
 * Helpers for the integer values the scripts compute with; a condition is true when non-zero.
 */
public final class Values {

    private Values() {
    }

    public static Value<Integer> i(int v) {
        return new Value<Integer>(v);
    }

    public static Value<Integer> i(boolean b) {
        return i(asInt(b));
    }

    /**
     * A literal from its digits; throws NumberFormatException when they do not fit an int.
     */
    public static Value<Integer> i(int lineNumber, String digits) {
        return new Value<Integer>(lineNumber, Integer.valueOf(digits));
    }

    /**
     * Booleans count as 1 and 0, null as 0.
     */
    public static int asInt(Value v) {
        if (v == null || v.getPrimitive() == null) return 0;
        Object p = v.getPrimitive();
        if (p instanceof Boolean) return asInt(((Boolean) p).booleanValue());
        return ((Number) p).intValue();
    }

    public static int asInt(boolean b) {
        return b ? 1 : 0;
    }

    public static boolean asBoolean(Value v) {
        return asBoolean(asInt(v));
    }

    public static boolean asBoolean(int v) {
        return v != 0;
    }

    /**
     * A new value, never the given one.
     */
    public static Value<Integer> asIntValue(Value<?> v) {
        return i(asInt(v));
    }

    /**
     * Adds one in place and returns the new value.
     */
    public static int increment(Value<Integer> v) {
        v.setPrimitive(v.getPrimitive() + 1);
        return v.getPrimitive();
    }
}

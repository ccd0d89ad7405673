/*
 * Option lookups that accept a null map and return the given default when the map is null or the
 * key is missing.
 */
package robo.util.collection;

import java.util.Map;

public class MapUtil {
    public static <K, V> boolean containsKey(Map<K, V> map, K key) {
        return map != null && map.containsKey(key);
    }

    public static int getInt(Map<String, String> options, String key, int defaultVal) {
        if (options == null) return defaultVal;
        // A key that is present with text that is not a number throws NumberFormatException
        // instead of returning the default.
        return options.containsKey(key) ? Integer.parseInt(options.get(key)) : defaultVal;
    }

    public static boolean getBoolean(Map<String, String> options, String key, boolean defaultVal) {
        if (options == null) return defaultVal;
        // A present value other than "true", in any case, gives false, not the default.
        return options.containsKey(key) ? Boolean.parseBoolean(options.get(key)) : defaultVal;
    }

    public static <K, V> V get(Map<K, V> options, K key, V defaultVal) {
        if (options == null) return defaultVal;
        // A key stored with a null value returns null, not the default.
        return options.containsKey(key) ? options.get(key) : defaultVal;
    }

    public static <K> boolean has(Map<K, ?> options, K key) {
        return options != null && options.containsKey(key);
    }
}

/*
 * A cache that evicts its eldest entry when a memory measurement, in bytes or megabytes, goes over
 * maxCacheSize. The measurement is MemoryUtil.sizeOf of the mapping field. LinkedHashMap calls
 * this check after each put, and each put removes at most one entry.
 */
package robo.util.collection;

import java.util.Map;

import robo.util.sizeof.MemoryUtil;

public class SizeLimitedCachedMapping<K, V> extends CachedMapping<K, V> {
    public enum SizeUnit {BYTES, MB}
    protected SizeUnit unit;

    public SizeLimitedCachedMapping(Mapping<K, V> mapping, int maxCacheSize, SizeUnit unit) {
        this.mapping = mapping;
        this.maxCacheSize = maxCacheSize;
        this.unit = unit;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        switch (unit) {
            case BYTES:
                try {
                    return MemoryUtil.sizeOf(mapping) > maxCacheSize;
                } catch (IllegalAccessException e) {
                    // If the size cannot be measured, the eldest entry is evicted.
                    return true;
                }
            case MB:
                try {
                    return (MemoryUtil.sizeOf(mapping) / (1024 * 1024)) > maxCacheSize;
                } catch (IllegalAccessException e) {
                    return true;
                }
        }
        return false;
    }
}

/*
 * A cache that drops the entry put in first whenever a put takes it above maxEntries, so at most
 * maxEntries entries remain after each put.
 */
package robo.util.collection;

import java.util.Map;

public class EntryLimitedCachedMapping<K, V> extends CachedMapping<K, V> {
    public EntryLimitedCachedMapping(Mapping<K, V> mapping, int maxEntries) {
        this.mapping = mapping;
        this.maxCacheSize = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxCacheSize;

    }
}

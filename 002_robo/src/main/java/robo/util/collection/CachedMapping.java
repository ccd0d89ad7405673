/*
 * A LinkedHashMap that computes values on demand: a key that is missing is run through the
 * Mapping, stored and returned. LinkedHashMap calls removeEldestEntry after each put, and
 * subclasses implement it to limit the cache. Because the map keeps insertion order, the eldest
 * entry is the one put first, not the one used least recently.
 */
package robo.util.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CachedMapping<K, V> extends LinkedHashMap<K, V> {
    protected Mapping<K, V> mapping;
    protected int maxCacheSize;

    @Override
    public V get(Object keyObject) {
        // Checking containsKey first means a stored null is returned without running the mapping
        // again.
        if (containsKey(keyObject)) {
            return super.get(keyObject);
        }
        K key = (K) keyObject;
        V value = mapping.map(key);
        this.put(key, value);
        return value;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    public void setMaxCacheSize(int maxCacheSize) {
        // Clearing first means no entries that exceed the new limit are left behind.
        this.clear();
        this.maxCacheSize = maxCacheSize;
    }

    public V put(K key) {
        return this.put(key, mapping.map(key));
    }

    @Override
    protected abstract boolean removeEldestEntry(Map.Entry eldest);

    public interface Mapping<K, V> {
        public V map(K k);
    }
}

/*
 * A map whose entries expire timeoutPeriod milliseconds after they are added or last updated.
 * timestamps holds each key's deadline, not the time it was added. A daemon Timer calls cleanup
 * every period, starting one period after construction, so an expired entry stays visible to get
 * until the next run. All methods that touch the maps are synchronized, and so is cleanup on the
 * timer thread.
 */
package robo.util.collection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimeoutMap<K, V> {
    protected Map<K, V> map;
    protected HashMap<K, Long> timestamps;
    protected long timeoutPeriod;

    public TimeoutMap(long timeoutPeriod) {
        this.timeoutPeriod = timeoutPeriod;
        timestamps = new HashMap<K, Long>();
        map = new HashMap<K, V>();

        // Each instance starts its own daemon timer thread, which does not keep the JVM alive.
        // Timer.schedule rejects a period that is not positive.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                TimeoutMap.this.cleanup();
            }
        }, timeoutPeriod, timeoutPeriod);
    }

    public synchronized void cleanup() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<K, Long>> it = timestamps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<K, Long> entry = it.next();
            // An entry is removed only once its deadline has passed.
            if (entry.getValue() < now) {
                map.remove(entry.getKey());
                it.remove();
            }
        }
    }

    public synchronized boolean add(K key, V value) {
        // A key that is already present is left unchanged, and its deadline is not extended.
        if (timestamps.containsKey(key)) return false;

        long now = System.currentTimeMillis();
        timestamps.put(key, now + timeoutPeriod);
        map.put(key, value);
        return true;
    }

    public synchronized boolean update(K key) {
        if (timestamps.containsKey(key)) {
            long now = System.currentTimeMillis();
            // Only the deadline is pushed back. The value stays the same.
            timestamps.put(key, now + timeoutPeriod);
            return true;
        }
        return false;
    }

    public synchronized boolean remove(K key) {
        if (timestamps.containsKey(key)) {
            timestamps.remove(key);
            map.remove(key);
            return true;
        }
        return false;
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    /**
     * A copy is returned, so callers can iterate over it while the timer thread removes entries.
     */
    public synchronized Map<K, V> getAll() {return new HashMap<K, V>(map);}

    public String toString() {return map.toString();}
}

/*
 * Gives each distinct value an int id, counting up from 0 in the order values are first seen, and
 * allows lookups both ways. There is no removal, so ids are never reused and the ids in use are
 * exactly 0 to size-1.
 */
package robo.util.collection;

import java.util.HashMap;

public class DualMap<V> {
    private HashMap<V, Integer> val2id;
    private HashMap<Integer, V> id2val;
    private int unusedId;

    public DualMap() {
        val2id = new HashMap<V, Integer>();
        id2val = new HashMap<Integer, V>();
        unusedId = 0;
    }

    public DualMap(DualMap<V> other) {
        // The two maps are copied into new HashMaps, but the values themselves are shared with the
        // other DualMap.
        val2id = new HashMap<V, Integer>(other.val2id);
        id2val = new HashMap<Integer, V>(other.id2val);
        unusedId = other.unusedId;
    }

    public int getId(V value) {
        int id;
        // The check and the assignment happen under one lock, so a value cannot get two ids. For
        // example, getId("a"), getId("b"), getId("a") gives 0, 1, 0.
        synchronized(this) {
            if (val2id.containsKey(value)) return val2id.get(value);
            id = unusedId;
            val2id.put(value, id);
            id2val.put(id, value);
            ++unusedId;
        }
        return id;
    }

    public synchronized V getValue(int id) {
        return id2val.get(id);
    }

    public synchronized boolean containsValue(V value) {
        return val2id.containsKey(value);
    }

    public int size() {
        // unusedId goes up by one for each new value, so it equals the number of values stored.
        return unusedId; //val2id.size() == id2val.size()
    }

    public String toString() {
        int n = size();
        if (n == 0) return "{}";
        StringBuilder s = new StringBuilder("{");
        if (n > 1) {
            for (int i = 0; i < n - 1; ++i) {
                s.append(i).append(" <=> ").append(getValue(i)).append(", ");
            }
        }
        s.append(n-1).append(" <=> ").append(getValue(n - 1));
        s.append("}");
        return s.toString();
    }

}

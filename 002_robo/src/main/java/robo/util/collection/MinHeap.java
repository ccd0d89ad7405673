package robo.util.collection;

/**
 * Heap that gives constant-time access to the element with the smallest key.
 */
public interface MinHeap<T> extends Iterable<T> {
    public int  size();
    /**
     * Add a new element to the heap. If the heap size exceeds the max size, then the element with lowest key is
     * removed.
     */
    public void offer(double key, T element);
    public void replaceMin(double key, T element);
    public void removeMin();
    public T    getMin();
    public double  getMinKey();

    /**
     * A very efficient direct access to the keys of elements stored in the heap. Elements heap main
     * invariant: key(parent) <= key(childLeft) and key(parent) <= key(childRight) where key(0) = -inf.
     */
    public double[]   getKeys();
    /**
     * A very efficient direct access to the elements stored in the heap. Elements heap main
     * invariant: key(parent) <= key(childLeft) and key(parent) <= key(childRight) where key(0) = -inf.
     */
    public T[]        getData();
}

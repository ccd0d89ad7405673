package robo.util.collection;

/**
 * Heap that gives constant-time access to the element with the largest key.
 */
public interface MaxHeap<T> extends Iterable<T> {
    public int  size();
    /**
     * Add a new element to the heap. If the heap size exceeds the max size, then the element with lowest key is
     * removed.
     */
    public void offer(double key, T element);
    public void replaceMax(double key, T element);
    public void removeMax();
    public T    getMax();
    public double  getMaxKey();

    /**
     * A very efficient direct access to the array containing the keys of elements stored in the heap.
     * Note: An element at index 0 in keys and data arrays is the root node. The rest of the arrays contains the heap main
     * invariant: key(parent) >= key(childLeft) and key(parent) >= key(childRight) where key(0) = inf.
     */
    public double[]   getKeys();
    /**
     * A very efficient direct access to the array containing the elements stored in the heap.
     * Note: An element at index 0 in keys and data arrays is the root node. The rest of the arrays contains the heap main
     * invariant: key(parent) >= key(childLeft) and key(parent) >= key(childRight) where key(0) = inf.
     */
    public T[]        getData();
}

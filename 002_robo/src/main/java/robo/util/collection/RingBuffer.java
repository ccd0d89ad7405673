/*
 * A fixed-capacity FIFO that overwrites its oldest element when full. first is the slot holding
 * the oldest element, last is the next slot to write and n is the count, so logical index i is at
 * slot (i + first) % capacity. Capacity must be positive, because every index is taken modulo it.
 */
package robo.util.collection;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class RingBuffer<T> implements Iterable<T> {
    private T[] buffer;
    private int n=0;        //size
    private int first=0;    //index for the earliest entry
    private int last=0;     //index for the next entry

    @SuppressWarnings("unchecked")
    public RingBuffer(int capacity) {
        buffer = (T[]) new Object[capacity];
    }

    public boolean isEmpty() {
        return n == 0;
    }

    public int size() {
        return n;
    }

    public void add(T t) {
        buffer[last] = t;
        last = (last + 1) % buffer.length;
        // When the buffer is full, first moves forward with last, which drops the oldest element.
        // For example, a capacity-3 buffer holding a, b, c that is given d overwrites slot 0 and
        // sets first to 1, which yields b, c, d.
        if (n < buffer.length) n++;
        else first = (first + 1) % buffer.length;
    }

    public T get(int i) {
        // i counts from the oldest element, and it is not checked against n.
        return buffer[(i + first) % buffer.length];
    }

    public void clear() {
        // Setting the occupied slots to null releases their references before the indices are
        // reset.
        for (int i=0; i<n; i++) buffer[(i+first) % buffer.length] = null;
        n = 0;
        first = 0;
        last = 0;
    }

    public T remove() {
        if (isEmpty()) {
            throw new ArrayIndexOutOfBoundsException("Ring buffer underflow");
        }
        T t = buffer[first];
        buffer[first] = null;
        n--;
        first = (first + 1) % buffer.length;
        return t;
    }

    @SuppressWarnings("unchecked")
    public T[] toArray() {
        return toArray((T[])new Object[n]);
    }

    /**
     * result must hold at least n elements. It is filled from the oldest element to the newest.
     */
    public T[] toArray(T[] result) {
        for (int i=0; i<n; i++) {
            result[i] = buffer[(i + first) % buffer.length];
        }
        return result;
    }

    public String toString() {
        return Arrays.toString(toArray());
    }

    public Iterator<T> iterator() {
        return new RingBufferIterator();
    }

    // an iterator, doesn't implement remove() since it's optional
    private class RingBufferIterator implements Iterator<T> {
        private int i=0;

        /**
         * The iterator reads the live n and first, so changes made during iteration show up
         * instead of being detected.
         */
        public boolean hasNext()  { return i < n;                               }
        public void remove()      { throw new UnsupportedOperationException();  }

        public T next() {
            if (!hasNext()) throw new NoSuchElementException();
            T t = buffer[(i + first) % buffer.length];
            i++;
            return t;
        }
    }
}

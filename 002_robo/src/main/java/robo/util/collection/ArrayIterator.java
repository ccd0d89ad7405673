/*
 * Iterates over an array, or over the part of it from fromInclusive up to toExclusive, without
 * copying it. Removal is not supported.
 */
package robo.util.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An efficient {@link Iterator} for arrays
 */
public class ArrayIterator<T> implements Iterator<T> {
    private int cursor;
    private int maxIx;
    private T[] array;

    public ArrayIterator(T[] array) {
        cursor = 0;
        maxIx = array.length;
        this.array = array;
    }

    public ArrayIterator(T[] array, int fromInclusive, int toExclusive) {
        // from must be a valid index, so an empty range on an empty array is rejected. A to below
        // from is accepted, and hasNext is then false at once.
        if (fromInclusive < 0 || fromInclusive >= array.length) {
            throw new IndexOutOfBoundsException("from: " + fromInclusive);
        }
        if (toExclusive < 0 || toExclusive > array.length) {
            throw new IndexOutOfBoundsException("to: " + toExclusive);
        }
        cursor = fromInclusive;
        maxIx = toExclusive;
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return cursor < maxIx;
    }

    @Override
    public T next() {
        // Passing the end of the range gives NoSuchElementException, as the Iterator contract
        // requires.
        if (cursor >= maxIx) throw new NoSuchElementException();
        try {
            return array[cursor++];
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}

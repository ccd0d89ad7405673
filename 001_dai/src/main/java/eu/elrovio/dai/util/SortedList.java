package eu.elrovio.dai.util;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list kept in ascending order of its comparator. An added element goes after those that compare
 * equal to it, so equal elements keep the order they were added in.
 */
public class SortedList<E> extends ArrayList<E> {

    private Comparator<? super E> comparator;

    public SortedList(Comparator<? super E> comparator) {
        this.comparator = comparator;
    }

    public boolean add(E e) {
        int i = size();
        while (i > 0 && comparator.compare(get(i - 1), e) > 0) i--;
        super.add(i, e);
        return true;
    }

}

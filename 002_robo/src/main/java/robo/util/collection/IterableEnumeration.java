package robo.util.collection;

import java.util.Collections;
import java.util.Enumeration;

/**
 * Lets an Enumeration be used in a for-each loop.
 */
public class IterableEnumeration {

    /**
     * Null gives an empty iterable.
     */
    public static <T> Iterable<T> make(Enumeration<T> e) {
        return e == null ? Collections.<T>emptyList() : Collections.list(e);
    }
}

package robo.util.collection;

import java.lang.reflect.Array;

/**
 * Array helpers; elements are compared with equals.
 */
public class ArraysUtil {

    public static boolean contains(Object[] a, Object o) {
        return indexOf(a, o) >= 0;
    }

    /**
     * Index of the first equal element, or -1.
     */
    public static int indexOf(Object[] a, Object o) {
        for (int i = 0; i < a.length; i++) {
            if (o == null ? a[i] == null : o.equals(a[i])) return i;
        }
        return -1;
    }

    /**
     * A new array with v added at the end; a null array counts as empty.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] append(T[] a, T v) {
        int n = a == null ? 0 : a.length;
        Class<?> type = a != null ? a.getClass().getComponentType() : v.getClass();
        T[] result = (T[]) Array.newInstance(type, n + 1);
        if (a != null) System.arraycopy(a, 0, result, 0, n);
        result[n] = v;
        return result;
    }
}

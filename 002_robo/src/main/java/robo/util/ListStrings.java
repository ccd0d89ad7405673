package robo.util;

import java.util.List;

/**
 *
 * Joins elements of a list to a string representation where the elements are separated by
 * a given string (comma,',' or similar) and enclosed by given brackets: i.e. "[0,1,2,3]". The behaviour is
 * similar to the <code>Arrays.toString()</code> method.
 */
public class ListStrings {

    /**
     *
     * Joins elements of a list to a string representation where the elements are separated by
     * a given string (comma,',' or similar). <code>toString()</code> is invoked on each element before
     * joining, thus is recommended that it is overriden for non trivial objects.
     *
     * Behaviour is similar to the <code>Arrays.toString()</code> method.
     *
     * @param as The list to join.
     * @param openBracket The open bracket '['
     * @param closeBracket The close bracket ']'
     * @param innerSeparator The inner separator ','
     * @return The string
     */
    public static String toString(List as, String openBracket, String closeBracket, String innerSeparator) {
        // The List overloads call toArray, so a null list throws NullPointerException, while a
        // null array gives "".
        return toString(as.toArray(), openBracket, closeBracket, innerSeparator);
    }

    public static String toString(Transformer transformer, List as, String openBracket, String closeBracket, String innerSeparator) {
        return toString(transformer, as.toArray(), openBracket, closeBracket, innerSeparator);
    }

    /**
     *
     * Joins elements of an array to a string representation where the elements are separated by
     * a given string (comma,',' or similar).
     *
     * Behaviour is similar to the <code>Arrays.toString()</code> method.
     *
     * @param as The array to join.
     * @param openBracket The open bracket '['
     * @param closeBracket The close bracket ']'
     * @param innerSeparator The inner separator ','
     * @return The string
     */
    public static String toString(char[] as, String openBracket, String closeBracket, String innerSeparator) {
        // A null array gives "", while an empty array gives just the brackets. For example,
        // {1,2,3} with "[", "]" and "," gives "[1,2,3]".
        if (as == null)
            return "";
        StringBuilder s = new StringBuilder(openBracket);
        if (as.length > 1) {
            for (int i=0; i<as.length-1; i++) {
                // The separator follows every element but the last, so no trailing separator
                // appears.
                s.append(as[i]).append(innerSeparator);
            }
            s.append(as[as.length-1]);
        } else if (as.length == 1) {
            s.append(as[0]);
        }
        s.append(closeBracket);
        return s.toString();
    }

    public static String toString(int[] as, String openBracket, String closeBracket, String innerSeparator) {
        if (as == null)
            return "";
        StringBuilder s = new StringBuilder(openBracket);
        if (as.length > 1) {
            for (int i=0; i<as.length-1; i++) {
                s.append(as[i]).append(innerSeparator);
            }
            s.append(as[as.length-1]);
        } else if (as.length == 1) {
            s.append(as[0]);
        }
        s.append(closeBracket);
        return s.toString();
    }

    public static String toString(Object[] as, String openBracket, String closeBracket, String innerSeparator) {
        if (as == null)
            return "";
        StringBuilder s = new StringBuilder(openBracket);
        if (as.length > 1) {
            for (int i=0; i<as.length-1; i++) {
                s.append(as[i]).append(innerSeparator);
            }
            s.append(as[as.length-1]);
        } else if (as.length == 1) {
            s.append(as[0]);
        }
        s.append(closeBracket);
        return s.toString();
    }

    /**
     * Each element passes through transformer.transform before appending. The transformer must
     * accept every element type in ts, including null.
     */
    public static String toString(Transformer transformer, Object[] ts, String openBracket, String closeBracket, String innerSeparator) {
        if (ts == null)
            return "";
        StringBuilder s = new StringBuilder(openBracket);
        if (ts.length > 1) {
            for (int i=0; i<ts.length-1; i++) {
                s.append(transformer.transform(ts[i])).append(innerSeparator);
            }
            s.append(transformer.transform(ts[ts.length-1]));
        } else if (ts.length == 1) {
            s.append(transformer.transform(ts[0]));
        }
        s.append(closeBracket);
        return s.toString();
    }

    /**
     * Turns one element into the text appended for it.
     */
    public interface Transformer<T> {
        public String transform(T ele);
    }

}

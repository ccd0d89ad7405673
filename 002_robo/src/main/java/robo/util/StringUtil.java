package robo.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * String helpers.
 */
public class StringUtil {
    /**
     * Flag for suggestion: compare in lower case.
     */
    public static final int TO_LOWER_CASE = 1;

    /**
     * The candidate closest to word in edit distance, if at most maxDistance, else null. A tie
     * keeps the first candidate found.
     */
    public static String suggestion(String word, Collection<String> candidates, int maxDistance, int flags) {
        String best = null;
        int bestDistance = maxDistance + 1;
        for (String candidate : candidates) {
            int d = (flags & TO_LOWER_CASE) != 0
                    ? distance(word.toLowerCase(Locale.ROOT), candidate.toLowerCase(Locale.ROOT))
                    : distance(word, candidate);
            if (d < bestDistance) {
                bestDistance = d;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Levenshtein distance.
     */
    private static int distance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) previous[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] t = previous;
            previous = current;
            current = t;
        }
        return previous[b.length()];
    }

    /**
     * Non-ASCII characters become \\uXXXX escapes.
     */
    public static String unicodeEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 128) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /**
     * Entropy in bits per character of the character distribution.
     */
    public static double shannonEntropy(String s) {
        Map<Character, Integer> counts = new HashMap<Character, Integer>();
        for (char c : s.toCharArray()) {
            Integer n = counts.get(c);
            counts.put(c, n == null ? 1 : n + 1);
        }
        double entropy = 0;
        for (int n : counts.values()) {
            double p = (double) n / s.length();
            entropy -= p * Math.log(p) / Math.log(2);
        }
        return entropy;
    }

    /**
     * HTML-escapes s; with pre the white space is kept as is, else runs of spaces and line breaks
     * are kept visible with &amp;nbsp; and &lt;br/&gt;.
     */
    public static String stringToHTMLString(String s, boolean pre) {
        StringBuilder sb = new StringBuilder();
        char last = 0;
        for (char c : s.toCharArray()) {
            if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '&') sb.append("&amp;");
            else if (c == '"') sb.append("&quot;");
            else if (!pre && c == ' ' && last == ' ') sb.append("&nbsp;");
            else if (!pre && c == '\n') sb.append("<br/>");
            else if (c > 127) sb.append("&#").append((int) c).append(';');
            else sb.append(c);
            last = c;
        }
        return sb.toString();
    }

    public static String capFirst(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}

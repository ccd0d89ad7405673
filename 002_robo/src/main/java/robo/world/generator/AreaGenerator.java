/*
 * Builds an empty rectangular map: the shared letter border around w by h space cells, with '@' in
 * the bottom-left cell. create reads area(w, h), clamps each side to 1..200, and returns null when
 * no such call is present.
 */
package robo.world.generator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AreaGenerator implements MapGenerator {

	@Override
	public String create(final String specification) {
		final Matcher pairMatcher = Pattern.compile("area\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(specification);
        if (pairMatcher.find()) {
    		final int w = Math.min(Math.max(Integer.parseInt(pairMatcher.group(1)),1),200);
    		final int h = Math.min(Math.max(Integer.parseInt(pairMatcher.group(2)),1),200);
            return generate(w,h);
        }
        return null;
	}
	
	public static String generate(final int w, final int h) {
		final StringBuilder sb = new StringBuilder("map:\n");
		// horizontal wall on top
		sb.append("CH");
		// Each border line is w + 4 characters plus a newline, the same length as the main rows.
		for (int x = 0; x < w; x++) {
			sb.append('H');
		}
		sb.append("HD\n");
		// separator
		sb.append("GM");
		for (int x = 0; x < w; x++) {
			sb.append('F');
		}
		sb.append("JI\n");
		// main map
		for (int y = 0; y < h; y++) {
			sb.append("GI");
			for (int x = 0; x < w; x++) {
				// For area(3, 2), the two main rows are "GI   GI" and "GI@  GI".
				sb.append((y == h-1 && x == 0) ? '@' : ' ');
			}
			// vertical wall on the right
			sb.append("GI\n");
		}
		// horizontal wall at bottom
		sb.append("GL");
		for (int x = 0; x < w; x++) {
			sb.append('H');
		}
		sb.append("KI\n");
		sb.append("BF");
		for (int x = 0; x < w; x++) {
			sb.append('F');
		}
		sb.append("FE\n");
		return sb.toString();
	}
	
}

/*
 * Creates a forest map with a seeded Random: each grid cell on its own becomes '*', a 'Q' tree or
 * open space, inside the shared border letters. Each tree also adds a "tree@column,row" line to an
 * extra: section, which comes before the map in the returned text. create reads forest(w, h[,
 * seed]), clamps sizes to 2..100, and uses seed 42 when no seed is given.
 */
package robo.world.generator;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForestGenerator implements MapGenerator {

	@Override
	public String create(final String specification) {
		final Matcher tripletMatcher = Pattern.compile("forest\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(specification);
        if (tripletMatcher.find()) {
    		final int w = Math.min(Math.max(Integer.parseInt(tripletMatcher.group(1)),2),100);
    		final int h = Math.min(Math.max(Integer.parseInt(tripletMatcher.group(2)),2),100);
    		final int seed = Integer.parseInt(tripletMatcher.group(3));
            return generate(w,h,seed);
        }
        final Matcher pairMatcher = Pattern.compile("forest\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(specification);
        if (pairMatcher.find()) {
    		final int w = Math.min(Math.max(Integer.parseInt(pairMatcher.group(1)),2),100);
    		final int h = Math.min(Math.max(Integer.parseInt(pairMatcher.group(2)),2),100);
    		final int seed = 42;
            return generate(w,h,seed);
        }
        return null; 
	}
	
	private String generate(final int w, final int h, final int seed) {
		double r = 0;
		final Random rand = new Random(seed);
		boolean startDone = false;
		boolean beaconDone = false;
		
		final StringBuilder extraSb = new StringBuilder("extra:\n");
		final StringBuilder mapSb = new StringBuilder("map:\n");
		// horizontal wall on top
		mapSb.append("CH");
		for (int x = 0; x < w; x++) {
			mapSb.append('H');
		}
		mapSb.append("HD\n");
		// separator
		mapSb.append("GM");
		for (int x = 0; x < w; x++) {
			mapSb.append('F');
		}
		mapSb.append("JI\n");
		// main map
		double bushes = Math.pow(Math.max(w, h),0.3);
		for (int y = 0; y < h; y++) {
			mapSb.append("GI");
			for (int x = 0; x < w; x++) {
				r = rand.nextDouble();
				// The draws split into 5% '*', 25% trees (0.05 up to 0.3) and 70% spaces.
				if (r < 0.05) {
					mapSb.append('*');
				} else if (r < 0.3) {
					// Coordinates are 1-based: the cell at x = 0, y = 0 is recorded as tree@1,1.
					extraSb.append("tree@"+(x+1)+","+(y+1)).append('\n');
					mapSb.append('Q');
				} else {
					mapSb.append(' ');
				}
			}
			// vertical wall on the right
			mapSb.append("GI\n");
		}
		// horizontal wall at bottom
		mapSb.append("GL");
		for (int x = 0; x < w; x++) {
			mapSb.append('H');
		}
		mapSb.append("KI\n");
		mapSb.append("BF");
		for (int x = 0; x < w; x++) {
			mapSb.append('F');
		}
		mapSb.append("FE\n");
		// mapSb includes the "map:\n" header; for 10 by 10 it is 5 + 14 * 15 = 215 characters, so
		// the search starts at 107 + 5 = 112.
		int freeIx = mapSb.indexOf(" ", mapSb.length()/2+5); // place PC roughly in the middle
		if (freeIx >= 0) {
			mapSb.setCharAt(freeIx, '@');
		} else {
			// With no space from there on, '@' overwrites the character at that index.
			mapSb.setCharAt(mapSb.length()/2+5, '@');
		}
		// Two blank lines separate the tree lines from the map section.
		extraSb.append("\n\n").append(mapSb);
		return extraSb.toString();
	}

}

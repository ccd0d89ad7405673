/*
 * Builds a dungeon map by running the external DungeonGenerator, turning its text into this map's
 * symbols, adding '@' and '*' doors, and wrapping each line in the shared border letters. create
 * reads dungeon(w, h[, seed]), clamps sizes to 14..100 and uses seed 42 when none is given. If
 * level generation throws ArrayIndexOutOfBoundsException, generate returns AreaGenerator's empty
 * map instead.
 */
package robo.world.generator;

import eu.elrovio.dai.util.Roll;
import eu.elrovio.dai.world.gen.DungeonGenerator;
import eu.elrovio.dai.world.level.Level;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DairlDungeonGenerator implements MapGenerator {

	@Override
	public String create(final String specification) {
		final Matcher tripletMatcher = Pattern.compile("dungeon\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(specification);
        if (tripletMatcher.find()) {
    		final int w = Math.min(Math.max(Integer.parseInt(tripletMatcher.group(1)),14),100);
    		final int h = Math.min(Math.max(Integer.parseInt(tripletMatcher.group(2)),14),100);
    		final int seed = Integer.parseInt(tripletMatcher.group(3));
            return generate(w,h,seed);
        }
        final Matcher pairMatcher = Pattern.compile("dungeon\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(specification);
        if (pairMatcher.find()) {
    		final int w = Math.min(Math.max(Integer.parseInt(pairMatcher.group(1)),14),100);
    		final int h = Math.min(Math.max(Integer.parseInt(pairMatcher.group(2)),14),100);
    		final int seed = 42;
            return generate(w,h,seed);
        }
        return null;
	}
	
	public String generate(final int w, final int h, final long seed) {
		// Seeds Roll, which also supplies the random door positions below.
		Roll.setSeed(seed);
		final DungeonGenerator dg = new DungeonGenerator();
		Level level = null; 
		try {
		    // Height is passed first in this call.
		    level = dg.generate(h, w);
		} catch (final ArrayIndexOutOfBoundsException e) { // fall back to an empty area
			return AreaGenerator.generate(w,h);
		}
		String map = level.toString();
		// '#' becomes 'S', and '.', '/' and '+' all become open spaces.
		map = map.replaceAll("#","S");
		map = map.replaceAll("[./+]"," ");
		StringBuilder mapSb = new StringBuilder(map);
		// Placement runs on the unframed level text, so the index counts from the level's first
		// character.
		int freeIx = mapSb.indexOf(" ", mapSb.length()/2); // place PC roughly in the middle
		if (freeIx >= 0) {
			mapSb.setCharAt(freeIx, '@');
		} else {
			mapSb.setCharAt(mapSb.length()/2, '@');
		}
		// The door count scales with area: 40 by 30 gives 1200 / 100 = 12 tries, each turning the
		// first space at or after a random index into '*' if one exists.
		for (int i = 0; i < w*h/100; i++) { // add some doors
			freeIx = mapSb.indexOf(" ", Roll.randomInt(mapSb.length()));
			if (freeIx >= 0) {
				mapSb.setCharAt(freeIx, '*');
			}
		}

		// horizontal wall on top
		String[] lines = mapSb.toString().split("\n");
		mapSb = new StringBuilder("map:\n");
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
		for (String line : lines) {
			mapSb.append("GI");
			// Each row takes its width from its level line, while the top and bottom borders use
			// w.
			for (int x = 0; x < line.length(); x++) {
				mapSb.append(line.charAt(x));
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
		return mapSb.toString();
	}
	
	public static void main(String[] args) {}
}

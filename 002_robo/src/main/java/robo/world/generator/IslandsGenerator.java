/*
 * Turns an islands(w,h[,seed]) specification into a text map. create parses and clamps the
 * numbers, and generate samples perlinNoise over a grid shifted by a seeded Random. generate then
 * thresholds each value into 'Q' cells (some also recorded as palms), one '@' cell, at most one
 * '*' cell, or blanks. The result holds an extra: section of palm coordinates followed by the
 * framed map: section, and equal arguments always give equal output.
 */
package robo.world.generator;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IslandsGenerator implements MapGenerator {

	@Override
	public String create(String specification) {
		// find() accepts the call anywhere in the text; digit runs too long for an int make
		// parseInt throw NumberFormatException.
		Matcher matcher3 = Pattern.compile("islands\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)")
				.matcher(specification);
		if (matcher3.find()) {
			// Clamps to 2..100, so islands(500, 1) yields a 100 by 2 grid.
			int w = Math.min(Math.max(Integer.parseInt(matcher3.group(1)), 2), 100);
			int h = Math.min(Math.max(Integer.parseInt(matcher3.group(2)), 2), 100);
			int seed = Integer.parseInt(matcher3.group(3));
			return generate(w, h, seed);
		}
		Matcher matcher2 = Pattern.compile("islands\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(specification);
		if (matcher2.find()) {
			int w = Math.min(Math.max(Integer.parseInt(matcher2.group(1)), 2), 100);
			int h = Math.min(Math.max(Integer.parseInt(matcher2.group(2)), 2), 100);
			int seed = 42;
			return generate(w, h, seed);
		}
		// null when no islands(...) call with two or three numbers is found.
		return null;
	}

	public static String generate(int w, int h, int seed) {
		Random rand = new Random(seed);
		// Seeded offsets in 0..1999 choose which part of the noise plane is sampled, so different
		// seeds give different layouts.
		int xrand = rand.nextInt(2000);
		int yrand = rand.nextInt(2000);

		boolean startDone = false;
		boolean beaconDone = false;

		StringBuilder extraSb = new StringBuilder("extra:\n");
		StringBuilder mapSb   = new StringBuilder("map:\n");
		// Border rows are w + 4 characters wide, matching the two-letter margins on each grid row.
		mapSb.append("CH"); for (int x = 0; x < w; x++) { mapSb.append('H'); }; mapSb.append("HD\n");
		mapSb.append("GM"); for (int x = 0; x < w; x++) { mapSb.append('F'); }; mapSb.append("JI\n");
		// The step grows slowly with map size: for max(w,h) = 100 the scale is about 3.98, so
		// adjacent cells are about 0.25 noise units apart.
		double scale = Math.pow(Math.max(w,h), 0.3);
		for (int y = 0; y < h; y++) {
			mapSb.append("GI");
			for (int x = 0; x < w; x++) {
				int val = perlinNoise((x + xrand) / scale, (y + yrand) / scale, 7, false);
				// If no cell has taken '@' by the last cell, that cell takes it regardless of
				// noise, so exactly one '@' appears.
				if (!startDone && y == h-1 && x == w-1) {
					mapSb.append('@');
					startDone = true;
					continue;
				}
				// Below 115 a cell is 'Q'; below 100 it is also listed as a palm with 1-based
				// coordinates, e.g. x=0, y=2 becomes palm@1,3.
				if (val < 115) {
					mapSb.append('Q');
					if (val < 100) {
						extraSb.append("palm@").append(x+1).append(",").append(y+1).append("\n");
					}
				} else if (!startDone) {
					mapSb.append('@');
					startDone = true;
				} else if (!beaconDone && y > h/2 && x > w/2) {
					mapSb.append('*');
					beaconDone = true;
				} else {
					mapSb.append(' ');
				}
			}
			mapSb.append("GI\n");
		}
		mapSb.append("GL"); for (int x = 0; x < w; x++) { mapSb.append('H'); }; mapSb.append("KI\n");
		mapSb.append("BF"); for (int x = 0; x < w; x++) { mapSb.append('F'); }; mapSb.append("FE\n");
		// Palm lines come first, then two blank lines, then the map.
		extraSb.append("\n\n").append(mapSb);
		return extraSb.toString();
	}

	/**
	 * Integer gradient noise summed over nbOctave octaves: coordinates carry 8 fractional bits,
	 * and each octave hashes the four surrounding lattice corners with wrapping int arithmetic,
	 * then interpolates their contributions.
	 */
	public static int perlinNoise(double x, double y, int nbOctave, boolean bicubic) {
		int result = 0;
		int frequence256 = 256;
		// x = 1.5 gives sx256 = 384, so bX = 128 (halfway across the cell) and sxp = 1.
		int sx256 = (int) (x * frequence256);
		int sy256 = (int) (y * frequence256);
		for (int octave = nbOctave; octave != 0; octave--) {
			int bX = (sx256 & 0xFF);
			int bY = (sy256 & 0xFF);
			int sxp = (sx256 >> 8);
			int syp = (sy256 >> 8);
			int Y1376312589_00 = (syp * 1376312589);
			int Y1376312589_01 = (Y1376312589_00 + 1376312589);
			int XY1376312589_00 = (sxp + Y1376312589_00);
			int XY1376312589_10 = (XY1376312589_00 + 1);
			int XY1376312589_01 = (sxp + Y1376312589_01);
			int XY1376312589_11 = (XY1376312589_01 + 1);
			int XYBASE_00 = ((XY1376312589_00 << 13) ^ XY1376312589_00);
			int XYBASE_10 = ((XY1376312589_10 << 13) ^ XY1376312589_10);
			int XYBASE_01 = ((XY1376312589_01 << 13) ^ XY1376312589_01);
			int XYBASE_11 = ((XY1376312589_11 << 13) ^ XY1376312589_11);
			int alt1 = XYBASE_00 * (XYBASE_00 * XYBASE_00 * 15731 + 789221) + 1376312589;
			int alt2 = XYBASE_10 * (XYBASE_10 * XYBASE_10 * 15731 + 789221) + 1376312589;
			int alt3 = XYBASE_01 * (XYBASE_01 * XYBASE_01 * 15731 + 789221) + 1376312589;
			int alt4 = XYBASE_11 * (XYBASE_11 * XYBASE_11 * 15731 + 789221) + 1376312589;
			// The low two hash bytes become gradient components in -128..127.
			int grad1X = (alt1 & 0xFF) - 128;
			int grad1Y = ((alt1 >> 8) & 0xFF) - 128;
			int grad2X = (alt2 & 0xFF) - 128;
			int grad2Y = ((alt2 >> 8) & 0xFF) - 128;
			int grad3X = (alt3 & 0xFF) - 128;
			int grad3Y = ((alt3 >> 8) & 0xFF) - 128;
			int grad4X = (alt4 & 0xFF) - 128;
			int grad4Y = ((alt4 >> 8) & 0xFF) - 128;
			int sX1 = bX >> 1, sY1 = bY >> 1;
			int sX2 = 128 - sX1, sY2 = sY1;
			int sX3 = sX1, sY3 = 128 - sY1;
			int sX4 = 128 - sX1, sY4 = 128 - sY1;
			// The gradient is dotted with the halved offsets (0..128), then a 0x4000 bias and up
			// to 32640 from the third hash byte are added.
			alt1 = grad1X * sX1 + grad1Y * sY1 + 0x4000 + ((alt1 & 0x00FF0000) >> 9);
			alt2 = grad2X * sX2 + grad2Y * sY2 + 0x4000 + ((alt2 & 0x00FF0000) >> 9);
			alt3 = grad3X * sX3 + grad3Y * sY3 + 0x4000 + ((alt3 & 0x00FF0000) >> 9);
			alt4 = grad4X * sX4 + grad4Y * sY4 + 0x4000 + ((alt4 & 0x00FF0000) >> 9);
			int val;
			// Applies smoothstep 3t²−2t³ in 8-bit fixed point, then multiplies by 256 to match the
			// bilinear weights.
			if (bicubic) {
				int bX2 = (bX * bX) >> 8;
				int bX3 = (bX2 * bX) >> 8;
				int _3bX2 = 3 * bX2;
				int _2bX3 = 2 * bX3;
				alt1 = alt1 - (((_3bX2 - _2bX3) * (alt1 - alt2)) >> 8);
				alt3 = alt3 - (((_3bX2 - _2bX3) * (alt3 - alt4)) >> 8);
				int bY2 = (bY * bY) >> 8;
				int bY3 = (bY2 * bY) >> 8;
				int _3bY2 = 3 * bY2;
				int _2bY3 = 2 * bY3;
				alt1 = alt1 - (((_3bY2 - _2bY3) * (alt1 - alt3)) >> 8);
				val = alt1 * 256;
			} else {
				// Bilinear weights sum to 256: bX = 128, bY = 64 gives f24 = 32, f23 = 96, f14 =
				// 32, f13 = 128.
				int f24 = ((bX * bY) >> 8);
				int f23 = bX - f24;
				int f14 = bY - f24;
				int f13 = 256 - f14 - f23 - f24;
				val = alt1 * f13 + alt2 * f23 + alt3 * f14 + alt4 * f24;
			}
			// The first pass is weighted 2^nbOctave, and each later pass halves the weight while
			// the shifts below double the frequency.
			result += (val << octave);
			sx256 = sx256 << 1;
			sy256 = sy256 << 1;
		}
		// The unsigned shift removes the octave weights and fixed-point scale; generate compares
		// the result against 100 and 115.
		return (result >>> (16+nbOctave+1));
	}
}

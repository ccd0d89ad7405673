/*
 * Generates a cave with a cellular automaton on an int grid where 1 is wall and 0 is floor.
 * generate seeds the instance's Random, then runs randomFillMap, one makeCaverns smoothing pass
 * and toString, which frames the grid with the shared border letters. It then edits that text to
 * add '*' doors and an '@' near the middle before prefixing "map:\n". create reads cave(w, h[,
 * seed]), clamps sizes to 2..100 and uses seed 42 when no seed is given.
 */
package robo.world.generator;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaveGenerator implements MapGenerator {

	/**
	 * Indexed map[column][row]; the no-argument constructor leaves it unallocated until
	 * randomFillMap runs.
	 */
	private int[][] map;
	private int w, h, wallPercent;
	private Random rand = new Random();
	
	public CaveGenerator() {
		w = 40;
		h = 21;
		wallPercent = 40;
	}
	
	public CaveGenerator(int mapWidth, int mapHeight, int percentWalls) {
		w = mapWidth;
		h = mapHeight;
		wallPercent = percentWalls;
		map = new int[w][h];
	}

	@Override
	public String create(final String specification) {
		final Matcher tripletMatcher = Pattern.compile("cave\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(specification);
        if (tripletMatcher.find()) {
    		final int w = Math.min(Math.max(Integer.parseInt(tripletMatcher.group(1)),2),100);
    		final int h = Math.min(Math.max(Integer.parseInt(tripletMatcher.group(2)),2),100);
    		final long seed = Long.parseLong(tripletMatcher.group(3));
            return generate(w,h,seed);
        }
        final Matcher pairMatcher = Pattern.compile("cave\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(specification);
        if (pairMatcher.find()) {
    		final int w = Math.min(Math.max(Integer.parseInt(pairMatcher.group(1)),2),100);
    		final int h = Math.min(Math.max(Integer.parseInt(pairMatcher.group(2)),2),100);
    		final int seed = 42;
            return generate(w,h,seed);
        }
        return null;
	}

	public static String generate(final int w, final int h, final long seed) {
		final CaveGenerator cg = new CaveGenerator(w,h,40);
		cg.rand = new Random(seed);
		cg.randomFillMap();
		cg.makeCaverns();
		StringBuilder map = new StringBuilder(cg.toString());
		for (int y = 2; y < h+2; y++) { // add some doors
			if (cg.rand.nextBoolean()) {
				int offset = y*(w+5);
				// The first space at or after the line start becomes a door, which may lie on a
				// later row.
				offset = map.indexOf(" ", offset);
				if (offset >= 0) map.setCharAt(offset, '*');
			} else {
				// Points at grid column w / 2 of this row; when that cell is not 'S', the cell
				// just left of the next 'S' becomes a door.
				int offset = y*(w+5) + (w/2 + 2);
				int i = map.indexOf("S",offset);
				if (map.charAt(offset) != 'S' && i >= 0) {
					map.setCharAt(i-1, '*');
				}
				
			}
		}
		// toString output has h + 4 lines of w + 5 characters; for 40 by 21 the search starts at
		// 45 * 25 / 2 = 562, and the else branch overwrites that index if no space follows it.
		int freeIx = map.indexOf(" ", (w+5)*(h+4)/2); // place PC roughly in the middle
		if (freeIx >= 0) {
			map.setCharAt(freeIx, '@');
		} else {
			freeIx = (w+5)*(h+4)/2;
			map.setCharAt(freeIx, '@');
		}
		return "map:\n" + map.toString();
	}

	public static void main(String[] args) {
		System.out.println(generate(40, 21, 42));
	}
	
	public void makeCaverns() {
		int column = 0;
		// One in-place pass in row order: cells above and to the left already hold their new
		// values when a cell is decided.
		for (int row = 0; row <= h-1; row++) {
			for(column = 0; column <= w-1; column++) {			
				map[column][row] = placeWallLogic(column, row);
			}
		}
	}
	
	public int placeWallLogic(int x, int y) {
		int numWalls = getAdjacentWalls(x, y, 1, 1);
		
		// A wall stays a wall with at least 4 wall neighbours and otherwise becomes floor; floor
		// turns to wall with 5 or more.
		if (map[x][y] == 1) {
			if (numWalls >= 4) {
				return 1;
			}
			if (numWalls < 2) {
				return 0;
			}
			
		} else {
			if(numWalls >= 5) {
				return 1;
			}
		}
		
		return 0;
		
	}
	
	public int getAdjacentWalls(int x, int y, int scopeX, int scopeY) {
		int startX = x - scopeX;
		int startY = y - scopeY;
		int endX = x + scopeX;
		int endY = y + scopeY;
		
		int wallCounter = 0;
	
		for (int iY = startY; iY <= endY; iY++) {
			for (int iX = startX; iX <= endX; iX++) {
				if ((iX!=x) || (iY!=y)) {
					if (isWall(iX,iY)) {
						wallCounter += 1;
					}
				}
			}
		}
		return wallCounter;
	}
	
	boolean isWall(int x, int y) {
		//Consider out of bound a wall
		if (isOutOfBounds(x,y)) {
			return true;
		}

		if (map[x][y] == 1) {
			return true;
		}
		if (map[x][y] == 0) {
			return false;
		}
		return false;
	}
	
	boolean isOutOfBounds(int x, int y) {
		if (x < 0 || y < 0) {
			return true;
		}
		if (x > w-1 || y > h-1) {
			return true;
		}
		return false;
	}
	

	public void print() {
		System.out.println(toString());
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		char[] mapSymbols = {' ','S','*'};
		// horizontal wall on top
		sb.append("CH");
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
		for (int row = 0; row < h; row++) {
			sb.append("GI");
			for (int column = 0; column < w; column++) {
				sb.append(mapSymbols[map[column][row]]);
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

	
	public void blankMap() {
		for (int row = 0; row < h; row++) {
			for (int column = 0; column < w; column++) {
				map[column][row] = 0;
			}
		}
	}
	
	public void randomFillMap() {
		map = new int[w][h];
		int mapMiddle = 0;
		int column = 0;
		for (int row = 0; row < h; row++) {
			for(column = 0; column < w; column++) {
				if (column == 0) {
					map[column][row] = 1;
				} else if (row == 0) {
					map[column][row] = 1;
				} else if (column == w-1) {
					map[column][row] = 1;
				} else if (row == h-1) {
					map[column][row] = 1;
				} else {
					mapMiddle = (h / 2);
					// Row h / 2 is left open between the side walls, giving a floor corridor
					// across the map before smoothing.
					if (row == mapMiddle) {
						map[column][row] = 0;
					} else {
						map[column][row] = randomPercent(wallPercent);
					}
				}
			}
		}
	}
	
	int randomPercent(int percent) {
		// nextInt(100) yields 0..99, so with 40 the cell is a wall for 41 of the 100 values.
		if (percent >= rand.nextInt(100)) {
			return 1;
		}
		return 0;
	}
	
}

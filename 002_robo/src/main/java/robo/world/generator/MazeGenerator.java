/*
 * Builds maze maps. create accepts maze(w,h,seed) or maze(w,h), clamps both sizes to 2..100,
 * defaults the seed to 42 and returns null otherwise. generate runs Maze's depth-first generation
 * and returns its text, and main offers the same from the command line.
 */
package robo.world.generator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MazeGenerator implements MapGenerator {

	@Override
	public String create(String specification) {
		Matcher matcher3 = Pattern.compile("maze\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)")
				.matcher(specification);
		if (matcher3.find()) {
			int w = Math.min(Math.max(Integer.parseInt(matcher3.group(1)), 2), 100);
			int h = Math.min(Math.max(Integer.parseInt(matcher3.group(2)), 2), 100);
			// Numbers too large for an int make parseInt throw NumberFormatException.
			int seed = Integer.parseInt(matcher3.group(3));
			return generate(w, h, seed);
		}
		Matcher matcher2 = Pattern.compile("maze\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(specification);
		if (matcher2.find()) {
			int w = Math.min(Math.max(Integer.parseInt(matcher2.group(1)), 2), 100);
			int h = Math.min(Math.max(Integer.parseInt(matcher2.group(2)), 2), 100);
			int seed = 42;
			return generate(w, h, seed);
		}
		return null;
	}

	public static String generate(int w, int h, int seed) {
		char txtBlock = 'A';
		Maze maze = new Maze(w, h, seed);
		maze.txtBlock = txtBlock;
		maze.generateDepthFirstSearch();
		return maze.toString();
	}

	public static void main(String[] args) {
		int width = 10;
		int height = 10;
		char txtBlock = 'A';
		boolean doHTML = false;

		// Sizes are read only with at least two arguments; a third is either "html" or a block
		// character, and the seed stays 42.
		if (args.length >= 2) {
			width = Integer.parseInt(args[0]);
			height = Integer.parseInt(args[1]);
		}
		if (args.length >= 3) {
			if(args[2].equals("html")) { doHTML = true; }
			else { txtBlock = args[2].charAt(0); }
		}
		Maze maze = new Maze(width, height, 42);
		maze.txtBlock = txtBlock;
		maze.generateDepthFirstSearch();
		if (!doHTML) { maze.toText(); } else { maze.toHTML(); }
	}
}

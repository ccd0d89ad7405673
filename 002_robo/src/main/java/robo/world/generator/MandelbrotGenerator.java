/*
 * Builds one fixed Mandelbrot map whenever the specification contains "mandelbrot". generate
 * samples a grid of the complex plane and marks points whose orbit stays small with '*'. It frames
 * the rows with fixed border letters and puts one '@' into a blank near the middle.
 */
package robo.world.generator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import robo.util.Complex;

public class MandelbrotGenerator implements MapGenerator {

	@Override
	public String create(String specification) {
		Matcher matcher = Pattern.compile("mandelbrot").matcher(specification);
		if (matcher.find()) {
			return generate();
		}
		return null;
	}

	/**
	 * Counts iterations until |z| exceeds 2, returning max if it never does.
	 */
	public int mand(Complex z0, int max) {
		Complex z = z0;
		for (int t = 0; t < max; t++) {
			if (z.abs() > 2.0) {
				return t;
			}
			z = z.times(z).plus(z0);
		}
		return max;
	}

	public String generate() {
    	int MAX_ITER = 570;
    	double ZOOM = 150;
		StringBuilder mapSb = new StringBuilder("map:\n");
		int N = 87;
		mapSb.append("CH"); for (int x = 0; x < N; x++) { mapSb.append('H'); }; mapSb.append("HD\n");
		mapSb.append("GM"); for (int x = 0; x < N; x++) { mapSb.append('F'); }; mapSb.append("JI\n");
		for (double y = -1.2; y < 1.2; y += 0.05) {
			mapSb.append("GI");
			for (double x = -2.05; x < 0.55; x += 0.03) {
			     Complex z = new Complex(0,0);
			     // After 100 steps, points with |z| below 3 count as inside.
			     for (int i = 0; i < 100; i++) {
			        z = z.times(z).plus(new Complex(x,y));
			     }
			     mapSb.append(z.abs() < 3 ? '*' : ' ');
			  }
			mapSb.append("GI\n");
		}
		mapSb.append("GL"); for (int x = 0; x < N; x++) { mapSb.append('H'); }; mapSb.append("KI\n");
		mapSb.append("BF"); for (int x = 0; x < N; x++) { mapSb.append('F'); }; mapSb.append("FE\n");
		// '@' goes to the first space at or after five characters past the text's midpoint.
		int freeIx = mapSb.indexOf(" ", mapSb.length()/2+5);
		if (freeIx >= 0) { mapSb.setCharAt(freeIx, '@'); } else { mapSb.setCharAt(mapSb.length()/2 + 5, '@'); }
		return mapSb.toString();
	}

	public static void main(String[] args) {
		System.out.println(new MandelbrotGenerator().generate());
	}
}

/*
 * Turns a short text into a map by drawing it with AWT into an offscreen image and making each
 * pixel one map cell, inside the same fixed letter border the other generators write. create takes
 * the text from a text(...) call and returns null if there is none; generate sizes the image from
 * the font's string bounds, draws the text, then walks the pixels row by row.
 */
package robo.world.generator;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import robo.Controller;

public class ASCIIGenerator implements MapGenerator {

	@Override
	public String create(final String specification) {
		// Captures 1 to 30 characters other than ')'; trailing spaces stay in the group, so "text(
		// Robo )" yields "Robo ".
		final Matcher asciiMatcher = Pattern.compile("text\\s*\\(\\s*([^\\)]{1,30})\\s*\\)").matcher(specification);
        if (asciiMatcher.find()) {
    		final String txt = asciiMatcher.group(1);
            return generate(txt);
        }
        return null;
	}
	
	public static String generate(final String txt) {
		final FontRenderContext frc = new FontRenderContext(new AffineTransform(),true,true);
		final Font font = Controller.getInstance().useCustomFont() ? Controller.getInstance().getCustomFont() : new Font("SansSerif", Font.PLAIN, 18);
		// Four extra columns give a margin around text drawn at x = 2.
		final int w = (int)(font.getStringBounds(txt, frc).getWidth())+4;
		final int h = (int)(font.getStringBounds(txt, frc).getHeight());
		final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		final Graphics g = image.getGraphics();
		g.setFont(font);
		final Graphics2D graphics = (Graphics2D) g;
		// With anti-aliasing off, glyph pixels are not blended, so the exact-value test below
		// splits them from the background.
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		graphics.drawString(txt, 2, 17);
		final StringBuilder sb = new StringBuilder("map:\n");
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
		for (int y = 0; y < h; y++) {
			sb.append("GI");
			for (int x = 0; x < w; x++) {
				// The bottom-left cell always holds '@', whatever pixel lies there.
				if (y == h-1 && x == 0) {
					sb.append('@');
				} else {
					// Pixels with exactly this value become spaces; any other value becomes an 'S'
					// cell.
					if (image.getRGB(x, y) == -16777216) {
						sb.append(' '); 
					} else {
						sb.append('S');
					}
				}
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

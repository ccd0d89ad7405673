package robo.util;

import java.awt.Color;

/**
 * Colour helpers.
 */
public class ColorUtil {

    /**
     * @return the colour as six hex digits RRGGBB, as used after '#' in HTML
     */
    public static String toHexString(Color c) {
        return String.format("%06X", c.getRGB() & 0xFFFFFF);
    }

    /**
     * Makes a colour lighter (positive amount) or darker (negative amount) by
     * adding amount to each of its red, green and blue parts, within 0-255.
     */
    public static Color adjustLuminance(Color c, int amount) {
        return new Color(clamp(c.getRed() + amount), clamp(c.getGreen() + amount),
                clamp(c.getBlue() + amount), c.getAlpha());
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}

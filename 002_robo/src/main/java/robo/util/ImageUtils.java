package robo.util;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Rotates and scales images. A null image gives null, and without a graphics
 * configuration a plain ARGB image is made.
 */
public class ImageUtils {

    /**
     * @return the image turned clockwise by radians about its centre, on a
     * canvas that holds the whole turned image
     */
    public static Image getRotatedImage(GraphicsConfiguration gc, Image image, double radians) {
        if (image == null)
            return null;
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        if (w <= 0 || h <= 0)
            return image;
        double sin = Math.abs(Math.sin(radians));
        double cos = Math.abs(Math.cos(radians));
        int newW = (int) Math.round(w * cos + h * sin);
        int newH = (int) Math.round(h * cos + w * sin);
        BufferedImage result = createImage(gc, newW, newH);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.translate(newW / 2.0, newH / 2.0);
        g.rotate(radians);
        g.translate(-w / 2.0, -h / 2.0);
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return result;
    }

    /**
     * @return the image scaled by sx horizontally and sy vertically, at least one pixel each way
     */
    public static Image getScaledImage(GraphicsConfiguration gc, Image image, double sx, double sy) {
        if (image == null)
            return null;
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        if (w <= 0 || h <= 0)
            return image;
        int newW = Math.max(1, (int) Math.round(w * sx));
        int newH = Math.max(1, (int) Math.round(h * sy));
        BufferedImage result = createImage(gc, newW, newH);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, newW, newH, null);
        g.dispose();
        return result;
    }

    private static BufferedImage createImage(GraphicsConfiguration gc, int w, int h) {
        if (gc != null)
            return gc.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }
}

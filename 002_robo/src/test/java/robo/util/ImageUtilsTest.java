/*
 * Checks ImageUtils rotation and scaling on small ARGB images, and that a null image gives null
 * back from both.
 */
package robo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ImageUtilsTest {

    @Test
    void missingImagesPassThrough() {
        assertNull(ImageUtils.getRotatedImage(null, null, Math.PI / 2));
        assertNull(ImageUtils.getScaledImage(null, null, 2, 2));
    }

    @Test
    void quarterTurnIsClockwiseAboutTheCentre() {
        BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, Color.RED.getRGB());
        // A quarter turn swaps the sides, so the 4 by 2 image comes back 2 by 4.
        BufferedImage turned = (BufferedImage) ImageUtils.getRotatedImage(null, img, Math.PI / 2);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        // The top-left corner goes to the top-right.
        assertEquals(Color.RED.getRGB(), turned.getRGB(1, 0));
        // Pixel (0,3) comes from the original (3,1), which was never set, so its alpha byte (the
        // top 8 bits) must be 0.
        assertEquals(0, turned.getRGB(0, 3) >>> 24);
    }

    @Test
    void scalingKeepsAtLeastOnePixel() {
        BufferedImage img = new BufferedImage(10, 4, BufferedImage.TYPE_INT_ARGB);
        // 10 * 0.5 gives 5 columns, but 4 * 0.1 gives only 0.4 rows, so the expected height of 1
        // shows a one-pixel minimum.
        BufferedImage scaled = (BufferedImage) ImageUtils.getScaledImage(null, img, 0.5, 0.1);
        assertEquals(5, scaled.getWidth());
        assertEquals(1, scaled.getHeight());
    }
}

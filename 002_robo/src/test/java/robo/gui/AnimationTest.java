/*
 * Checks Animation built from a horizontal strip of two frames: a strip not yet started keeps its
 * first image through an update, and frames keep a pixel's partial alpha.
 */
package robo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import robo.HeadlessController;

public class AnimationTest {

    @Test
    public void stripWithoutAutoStartWaitsForStart() {
        HeadlessController.get();
        // A 64 by 32 strip with 2 frames, all flags off: update alone must not change the frame
        // until start() is called.
        Animation animation = new Animation(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB), 2, 200, false, false, false);
        Image first = animation.getImage();
        animation.update(150);
        assertSame(first, animation.getImage());
        animation.start();
        animation.update(150);
        assertNotSame(first, animation.getImage());
    }

    @Test
    public void framesKeepPartialAlpha() {
        HeadlessController.get();
        BufferedImage strip = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        // Half-transparent red at x=40 lies in the second 32-pixel-wide frame, at x=40-32=8 of
        // that frame.
        strip.setRGB(40, 5, 0x80FF0000);
        // The last flag is true here and no start() call is made, yet after one update the second
        // frame is read.
        Animation animation = new Animation(strip, 2, 200, false, false, true);
        animation.update(150);
        // The unsigned shift by 24 gives the alpha byte, 0x80, without sign extension.
        assertEquals(0x80, ((BufferedImage) animation.getImage()).getRGB(8, 5) >>> 24);
    }
}

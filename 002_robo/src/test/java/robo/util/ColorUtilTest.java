/*
 * Checks two ColorUtil helpers: the hex string drops alpha and zero-pads each channel to two
 * digits, and luminance shifts clamp every channel to 0..255.
 */
package robo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorUtilTest {

    @Test
    void hexStringHasSixDigitsWithoutAlpha() {
        assertEquals("0A0B0C", ColorUtil.toHexString(new Color(10, 11, 12, 40)));
        assertEquals("FF8000", ColorUtil.toHexString(new Color(255, 128, 0)));
    }

    @Test
    void luminanceStaysWithinRange() {
        // Red 240 + 30 = 270 is held at 255, while 100 and 0 simply become 130 and 30.
        assertEquals(new Color(255, 130, 30), ColorUtil.adjustLuminance(new Color(240, 100, 0), 30));
        // Green 20 and blue 10 minus 30 fall below zero and are held at 0.
        assertEquals(new Color(0, 70, 0), ColorUtil.adjustLuminance(new Color(20, 100, 10), -30));
    }
}

package robo.gui;

import org.pushingpixels.substance.api.skin.GeminiSkin;

/**
 * The application's Substance skin: the Gemini skin, the look that the program
 * installs by default.
 */
public class RoboSkin extends GeminiSkin {

    @Override
    public String getDisplayName() {
        return "RoboMind";
    }
}

package robo.gui;

import javax.swing.UIDefaults;

import org.pushingpixels.substance.api.fonts.FontPolicy;
import org.pushingpixels.substance.api.fonts.FontSet;

/**
 * A Substance font policy that always hands out the given font set.
 */
public class CustomFontPolicy implements FontPolicy {

    private final FontSet fontSet;

    /**
     * @param original the policy that is replaced
     * @param fontSet the set to hand out
     */
    public CustomFontPolicy(FontPolicy original, FontSet fontSet) {
        this.fontSet = fontSet;
    }

    @Override
    public FontSet getFontSet(String lafName, UIDefaults table) {
        return fontSet;
    }
}

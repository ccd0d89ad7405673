/*
 * Wraps another Substance FontSet and forwards every font request to it. The exception is the
 * window title font, which returns an override once one is set. Setting the override back to null
 * restores the original's title font.
 */
package robo.gui;

import javax.swing.plaf.FontUIResource;

import org.pushingpixels.substance.api.fonts.FontSet;

/**
 * A Substance font set that takes its fonts from another set, except for the
 * window title font, which can be replaced.
 */
public class CustomFontSet implements FontSet {

    private final FontSet original;
    private FontUIResource windowTitleFont;

    /**
     * Every getter except the title one dereferences original unconditionally, so it must not be
     * null.
     */
    public CustomFontSet(FontSet original) {
        this.original = original;
    }

    public void setWindowTitleFont(FontUIResource windowTitleFont) {
        this.windowTitleFont = windowTitleFont;
    }

    @Override
    public FontUIResource getWindowTitleFont() {
        return windowTitleFont != null ? windowTitleFont : original.getWindowTitleFont();
    }

    @Override
    public FontUIResource getControlFont() {
        return original.getControlFont();
    }

    @Override
    public FontUIResource getMenuFont() {
        return original.getMenuFont();
    }

    @Override
    public FontUIResource getTitleFont() {
        return original.getTitleFont();
    }

    @Override
    public FontUIResource getSmallFont() {
        return original.getSmallFont();
    }

    @Override
    public FontUIResource getMessageFont() {
        return original.getMessageFont();
    }
}

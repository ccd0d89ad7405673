/*
 * Colors text by regular-expression rules while it is painted. The constructor installs an HTML
 * document and an editor kit whose view factory builds a PlainView subclass for every element.
 * That view's drawUnselectedText runs each PatternStyle's pattern over the range being drawn.
 * Matched characters are claimed in list order, and matched runs are painted in their style's
 * color while the rest gets the default style's color. The pattern list and the default style live
 * on the outer pane and are read again on every repaint, so changes show at the next paint.
 */
package robo.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;

public class HighLightTextPane extends BasicTextPane {

    /**
     * Order matters: an earlier style claims characters first, so a later style cannot recolor any
     * part of them.
     */
    ArrayList<PatternStyle> patternStyles;
    /**
     * Only its color is read while painting; its empty pattern is never matched because it is not
     * in the list.
     */
    public PatternStyle defaultPatternStyle;

    private static final long serialVersionUID = 6270183148379328084L;

    protected boolean lineWrap;

    public HighLightTextPane() {
        this(new ArrayList<PatternStyle>());
    }

    public HighLightTextPane(PatternStyle... patternStyles) {
        this(Arrays.asList(patternStyles));
    }

    /**
     * The default style is assigned before the rules so that setForeground and painting find it
     * set.
     */
    public HighLightTextPane(Collection<PatternStyle> patternStyles) {
        super(new HTMLDocument());
        setDefaultPatternStyle(new PatternStyle("", getForeground()));
        setPatternStyles(patternStyles);
        // DefaultEditorKit uses this property as the line separator when the document is written
        // out.
        getDocument().putProperty(DefaultEditorKit.EndOfLineStringProperty, "\n");
        getDocument().putProperty("i18n", Boolean.TRUE);
        // The kit must be registered before setContentType, which looks up and installs the kit
        // registered for that type.
        setEditorKitForContentType("text/html", new HLEditorKit());
        setContentType("text/html");

    }

    public ArrayList<PatternStyle> getPatternStyles() {
        return patternStyles;
    }

    public void setPatternStyles(Collection<PatternStyle> patternStyles) {
        // Copies the argument, so later edits to the caller's collection are not seen; a null
        // collection throws NullPointerException.
        this.patternStyles = new ArrayList<PatternStyle>(patternStyles);
    }

    public PatternStyle getDefaultPatternStyle() {
        return defaultPatternStyle;
    }

    public void setDefaultPatternStyle(PatternStyle defaultPatternStyle) {
        this.defaultPatternStyle = defaultPatternStyle;
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        // The null check guards calls made before the constructor assigns the default style;
        // afterwards unmatched text follows the foreground color.
        if (defaultPatternStyle != null) defaultPatternStyle.color = fg;
    }

    // classes
    public class HLEditorKit
            extends StyledEditorKit {

        private static final long serialVersionUID = 2969169649596107757L;
        private ViewFactory hlViewFactory;

        public HLEditorKit() {
            super();
            hlViewFactory = new HLViewFactory();
        }

        public ViewFactory getViewFactory() {
            return hlViewFactory;
        }

        public String getContentType() {
            return "text/plain";
        }
    }

    /**
     * Every element gets the highlighting view; nothing in the factory depends on the element's
     * kind.
     */
    public class HLViewFactory
            implements ViewFactory {


        @Override
        public View create(Element element) {
            return new HLView(element);
        }

        public class HLView extends PlainView {

            public HLView(Element element) {
                super(element);
                // Modify the tab size
                this.getDocument().putProperty(PlainDocument.tabSizeAttribute, 4);
            }

            /**
             * Renders the given range in the model as normal unselected
             * text. Ranges matched by a pattern style are painted in that
             * style's color, the rest in the default style's color.
             *
             */
            protected int drawUnselectedText(Graphics graphics, int x, int y,
                                             int p0, int p1) throws BadLocationException {

                Document doc = getDocument();

                String text = doc.getText(p0, p1 - p0);

                // highlight matches
                boolean[] done = new boolean[text.length()];
                Segment segment = getLineBuffer();
                // Both maps are keyed by a match's start offset relative to p0, and TreeMap
                // iterates keys in ascending order, so runs are painted left to right. The done
                // array marks claimed characters. Example with styles A "ab" then B "bc" on "abc":
                // A claims 0..2, B's match 1..3 touches index 1 and is dropped whole, so "ab" is
                // painted in A's color and "c" in the default color.
                SortedMap<Integer, Integer> startMap = new TreeMap<Integer, Integer>(); //Sort by appearance in string and prevent duplicated
                SortedMap<Integer, PatternStyle> styleMap = new TreeMap<Integer, PatternStyle>();
                for (PatternStyle style : patternStyles) {
                    Matcher matcher = style.pattern.matcher(text);
                    while (matcher.find()) {
                        // A zero-length match claims no characters and is skipped.
                        if (matcher.end() > matcher.start(0) && !any(done, matcher.start(0), matcher.end())) {
                            startMap.put(matcher.start(0), matcher.end());
                            styleMap.put(matcher.start(0), style);
                            fill(done, true, matcher.start(0), matcher.end());
                        }
                    }
                }


                // i is the offset, relative to p0, up to which text has already been drawn.
                int i = 0;
                Graphics2D g2 = (Graphics2D) graphics;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                for (Map.Entry<Integer, Integer> entry : startMap.entrySet()) {
                    int start = entry.getKey();
                    int end = entry.getValue();

                    // default colors (non-matches)
                    if (i < start) {
                        // Fills the gap between the end of the previous run and this match's
                        // start.
                        g2.setColor(defaultPatternStyle.color);
                        doc.getText(p0 + i, start - i, segment);
                        // drawTabbedText returns the x after the drawn run, so each run begins
                        // where the one before it ended.
                        x = Utilities.drawTabbedText(segment, x, y, g2, this, i);
                    }

                    // high-light matches
                    PatternStyle style = styleMap.get(start);
                    g2.setColor(style.color);
                    // Advancing i past the match makes the next gap or the tail start right after
                    // it.
                    i = end;
                    doc.getText(p0 + start, i - start, segment);
                    x = Utilities.drawTabbedText(segment, x, y, g2, this, start);
                }

                // Draws any text after the last match, or the whole range when nothing matched.
                if (i < text.length()) {
                    g2.setColor(defaultPatternStyle.color);
                    doc.getText(p0 + i, text.length() - i, segment);
                    x = Utilities.drawTabbedText(segment, x, y, g2, this, i);
                }

                // Returns the x just past the last character drawn, which is what PlainView
                // expects of this method.
                return x;
            }

            protected int drawSelectedText(Graphics g, int x, int y, int p0,
                                           int p1) throws BadLocationException {
                // Selected text is drawn by PlainView, without rule colors.
                return super.drawSelectedText(g, x, y, p0, p1);
            }
        }

    }

    /**
     * Sets the half-open range [fromIndex, toIndex); an empty range changes nothing.
     */
    protected void fill(boolean[] bits, boolean b, int fromIndex, int toIndex) {
        for (int i = fromIndex; i < toIndex; i++) {
            bits[i] = b;
        }
    }

    /**
     * Returns false for an empty range.
     */
    protected boolean any(boolean[] bits, int fromIndex, int toIndex) {
        for (int i = fromIndex; i < toIndex; i++) {
            if (bits[i]) return true;
        }
        return false;
    }

    /**
     * Pairs a pattern with a color; the outer pane writes the color directly when the foreground
     * changes.
     */
    public static class PatternStyle {
        protected Pattern pattern;
        protected Color color;

        public PatternStyle(Pattern pattern, Color color) {
            this.pattern = pattern;
            this.color = color;
        }

        public PatternStyle(String pattern, Color color) {
            this.pattern = Pattern.compile(pattern);
            this.color = color;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PatternStyle)) return false;

            PatternStyle that = (PatternStyle) o;

            // Only the pattern is compared and the color is ignored. Pattern does not override
            // equals, so two styles compiled separately from the same string are unequal.
            return !(pattern != null ? !pattern.equals(that.pattern) : that.pattern != null);

        }

        @Override
        public int hashCode() {
            // Agrees with equals: styles that are equal share the same Pattern and hence the same
            // hash.
            return pattern != null ? pattern.hashCode() : 0;
        }
    }
}

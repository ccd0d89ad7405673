/*
 * Exercises a ScriptPanel: find, findNext and the replace methods on short texts with near-miss
 * words, the modified flag, and the highlight patterns rebuilt from the active robot language.
 * Selections are read back as "start:text", and styles are read through the HighLightTextPane's
 * pattern list.
 */
package robo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import robo.HeadlessController;
import robo.ResourceManager;
import robo.gui.HighLightTextPane.PatternStyle;

/**
 * The script editor: search and replace options, the modified flag, and the highlight patterns
 * taken from the robot language definition.
 */
public class ScriptPanelTest {

    private ScriptPanel panel;

    @BeforeEach
    public void setUp() {
        HeadlessController.get();
        panel = new ScriptPanel(true);
    }

    private String selection() {
        // One string pins both where the selection starts and what it selects.
        return panel.getTextArea().getSelectionStart() + ":" + panel.getTextArea().getSelectedText();
    }

    @Test
    public void findSelectsMatchesAndFindNextGoesOnAndRoundTheEnd() {
        panel.setText("Forward(1)\nforwards\nforward(2)\n");
        // As these cases show, the third flag makes the search case-sensitive and the fourth
        // limits it to whole words; with both off, Forward at 0 matches.
        panel.find("forward", false, false, false);
        assertEquals("0:Forward", selection());
        // findNext goes on from the selection: forwards starts at 11 and forward(2) at 20, and
        // after that the search wraps to 0.
        panel.findNext();
        assertEquals("11:forward", selection());
        panel.findNext();
        assertEquals("20:forward", selection());
        panel.findNext();
        assertEquals("0:Forward", selection());

        panel.find("forward", false, true, true);
        // Case-sensitive whole words rule out Forward and forwards, which leaves only 20.
        assertEquals("20:forward", selection());
        panel.findNext("forward", false, false, true);
        // Whole words without case: from 20 the search wraps past the end back to Forward at 0.
        assertEquals("0:Forward", selection());

        panel.find("forward\\((\\d)\\)", true, false, false);
        assertEquals("0:Forward(1)", selection());
        // Without regex the same text is searched literally and is not there.
        panel.find("forward\\(", false, false, false);
        assertEquals("0:Forward(1)", selection());
    }

    @Test
    public void replaceChangesTheMatchAndReplaceAllChangesEveryMatch() {
        panel.setText("forward(1)\nforwards\nforward(2)\n");
        panel.find("forward", false, false, true);
        // Without the regex flag, the $ in the replacement is literal text.
        panel.replace("forward", "back$", false, false, true);
        assertEquals("back$(1)\nforwards\nforward(2)\n", panel.getText());
        // The replace then selects the next whole-word match, 18 characters on, past back$(1) and
        // forwards.
        assertEquals("18:forward", selection());

        // With regex on, $1 brings in the captured digit; back$(1) no longer matches, so only
        // forward(2) changes.
        panel.replaceAll("forward\\((\\d)\\)", "backward($1)", true, false, false);
        assertEquals("back$(1)\nforwards\nbackward(2)\n", panel.getText());
        panel.replaceAll("FORWARDS", "x", false, true, false);
        assertEquals("back$(1)\nforwards\nbackward(2)\n", panel.getText());
    }

    @Test
    public void anEmptySearchTextMatchesNothing() {
        panel.setText("forward(1)\n");
        panel.find("ward", false, false, false);
        panel.find("", false, false, false);
        panel.findNext("", false, false, false);
        panel.replace("", "X", false, false, false);
        panel.replaceAll("", "X", false, false, false);
        assertEquals("forward(1)\n", panel.getText());
        assertEquals("3:ward", selection());
    }

    @Test
    public void editsSetTheModifiedFlagAndResetClearsIt() {
        panel.setText("forward(1)\n");
        // The flag is cleared by hand after setText, so the insert alone has to set it.
        panel.setModified(false);
        assertFalse(panel.isModified());
        panel.getTextArea().insert("left\n", 0);
        assertTrue(panel.isModified());
        panel.reset();
        assertFalse(panel.isModified());
        assertEquals("", panel.getText());
    }

    /** The style that colors the whole of the word in the line, as the view claims them. */
    private int styleOf(String line, String word) {
        ArrayList<PatternStyle> styles = ((HighLightTextPane) panel.getTextArea()).getPatternStyles();
        for (int i = 0; i < styles.size(); i++) {
            Matcher m = styles.get(i).pattern.matcher(line);
            // Only an exact match counts, so a style that colours part of the word or a wider span
            // is passed over; the first fitting style in list order wins.
            while (m.find())
                if (m.group().equals(word)) return i;
        }
        return -1;
    }

    @Test
    public void highlightPatternsFollowTheActiveLanguage() {
        ResourceManager rm = HeadlessController.get().getResourceManager();
        try {
            rm.setRLD("nl");
            // The switch to nl reaches the panel only through this call.
            panel.updateHighLightPatterns();
            int flow = styleOf("herhaalZolang(waar) {", "herhaalZolang");
            int command = styleOf("vooruit(12)", "vooruit");
            assertTrue(flow >= 0 && command >= 0 && flow != command);
            assertEquals(command, styleOf("herhaalZolang(waar) {", "waar"));
            assertEquals(-1, styleOf("forward(1)", "forward"));
            // vooruit inside vooruitgang is not styled as a whole, so keywords match whole words
            // only.
            assertEquals(-1, styleOf("vooruitgang(1)", "vooruit"));
            int number = styleOf("vooruit(12)", "12");
            assertTrue(number >= 0 && number != command);
            assertTrue(styleOf("# vooruit(1)", "# vooruit(1)") >= 0);
        } finally {
            // The language is set back in finally because the ResourceManager is shared with the
            // other tests.
            rm.setRLD("en");
        }
        panel.updateHighLightPatterns();
        assertTrue(styleOf("repeatWhile(true) {", "repeatWhile") >= 0);
        assertEquals(-1, styleOf("vooruit(1)", "vooruit"));
    }
}

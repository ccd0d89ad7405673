/*
 * Opens each side window through its menu action on the controller from HeadlessController.get(),
 * drives it on the event thread through MenuDriver and checks the robot, the saved preferences,
 * the dialogs or the written files. A dialog is answered either by a handler registered with
 * answerNextDialog before the click that opens it, or by waiting for it with MenuDriver.prompt.
 * Tests that change shared state, such as the preferences file, the language definition, the
 * script colours or java.io.tmpdir, restore it in finally blocks. closeWindows disposes every
 * frame except the main one after each test.
 */
package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import robo.gui.ExportFrame;
import robo.gui.HighLightTextPane;
import robo.gui.HtmlPanel;
import robo.gui.InfoFrame;
import robo.gui.LanguageComboBox;
import robo.gui.RemoteControl;
import robo.gui.ScriptPanel;
import robo.gui.SettingsPanel;
import robo.gui.SpringForm;

/** The side windows: remote control, settings, about, export and translate. */
class WindowsTest {

    private final Controller c = HeadlessController.get();

    private final ResourceManager rm = c.getResourceManager();

    @AfterEach
    void closeWindows() {
        // Every frame except the controller's own is disposed, and the script panel is unlocked,
        // so each test starts with only the main window and an unlocked panel.
        MenuDriver.onEdt(() -> {
            for (Frame f : Frame.getFrames())
                if (f != c.getFrame())
                    f.dispose();
            c.getScriptPanel().unlock();
        });
    }

    private static <T extends Window> T showing(Class<T> type) {
        // Returns the first showing window of the type; a window that exists but is hidden does
        // not count.
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return type.cast(w);
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    private static String plainText(JTextComponent text) {
        try {
            // Reading the document instead of getText leaves out the HTML markup of an HtmlPanel,
            // so contains checks see only the shown text.
            return text.getDocument().getText(0, text.getDocument().getLength());
        } catch (BadLocationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void remoteControlButtonsAndKeysDriveTheRobotAndLogTheCommands() {
        MenuDriver.onEdt(() -> {
            // A small map is opened first, so the robot starts at a known place before the remote
            // control is used.
            c.getOpenMapAction().openMap("map:\nAAAAA\nA   A\nA   A\nA @ A\nAAAAA\n");
        });
        MenuDriver.click("RemoteControlAction");
        final RemoteControl rc = c.getRemoteControl();
        final int y = c.getWorld().getRobot().getY();
        final int orientation = c.getWorld().getRobot().getOrientation();
        MenuDriver.onEdt(() -> {
            // The button is found by its label, the current language's forward word plus "(1)", so
            // the test also works under a language other than English.
            MenuDriver.button(rc.getContentPane(), rm.getCommandName("MoveForward") + "(1)").doClick();
            // The large update step lets the virtual machine finish the queued command before the
            // next one is sent.
            c.getVirtualMachine().update(1000000);
            KeyStroke left = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false);
            JRootPane root = rc.getRootPane();
            // The left-arrow binding is looked up in the root pane's WHEN_IN_FOCUSED_WINDOW map
            // and its action is called directly, so no real key event or window focus is needed.
            root.getActionMap().get(root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(left)).actionPerformed(null);
            c.getVirtualMachine().update(1000000);
        });
        // Moving forward one step from this start lowers y by one, and the left key changes only
        // the orientation.
        assertEquals(y - 1, c.getWorld().getRobot().getY());
        assertNotEquals(orientation, c.getWorld().getRobot().getOrientation());
        ScriptPanel log = MenuDriver.component(rc.getContentPane(), ScriptPanel.class);
        // The log holds one line per command: the forward call, then a rotate-left call with some
        // argument.
        String[] logged = log.getText().trim().split("\n");
        assertEquals(2, logged.length);
        assertEquals(rm.getCommandName("MoveForward") + "(1)", logged[0]);
        assertTrue(logged[1].startsWith(rm.getCommandName("RotateLeft") + "("), logged[1]);
        MenuDriver.onEdt(() -> {
            // A window-closing event, as from the title bar, must also clear the controller's
            // reference to the remote control.
            rc.dispatchEvent(new WindowEvent(rc, WindowEvent.WINDOW_CLOSING));
        });
        assertEquals(null, c.getRemoteControl());
    }

    @Test
    void settingsAreSavedToThePreferencesFileAndTheRestartIsOffered(@TempDir Path dir) throws Exception {
        // The private preferences path is pointed at a copy in the temporary folder, so saving
        // from the dialog writes to that copy.
        Field file = ResourceManager.class.getDeclaredField("preferencesFile");
        file.setAccessible(true);
        Object realFile = file.get(rm);
        File prefs = dir.resolve("Preferences.properties").toFile();
        Files.copy(new File((String) realFile).toPath(), prefs.toPath());
        final Properties before = new Properties();
        before.load(new FileInputStream(prefs));
        // The current text colour is kept so the finally block can put it back on the script panel
        // and run panel.
        final Color text = c.getScriptPanel().getTextColor();
        file.set(rm, prefs.getPath());
        try {
            MenuDriver.click("SettingsAction");
            final SettingsPanel settings = showing(SettingsPanel.class);
            final AtomicReference<Object> offer = new AtomicReference<Object>();
            // The handler is registered before OK is pressed so it catches the restart offer; it
            // records the message and answers cancel.
            MenuDriver.answerNextDialog(dialog -> {
                JOptionPane pane = MenuDriver.component(dialog, JOptionPane.class);
                offer.set(pane.getMessage());
                pane.setValue(JOptionPane.CANCEL_OPTION);
            });
            MenuDriver.onEdt(() -> {
                // The theme box is recognised by "Retro Console" at index 6, and choosing that
                // theme sets the colours checked below.
                for (JComboBox<?> box : MenuDriver.all(settings.getContentPane(), JComboBox.class))
                    if (box.getItemCount() > 6 && "Retro Console".equals(String.valueOf(box.getItemAt(6))))
                        box.setSelectedIndex(6);
                // The second language combo box holds the robot language definitions; Dutch is the
                // item whose label ends in "(nl)".
                LanguageComboBox rld = MenuDriver.all(settings.getContentPane(), LanguageComboBox.class).get(1);
                for (int i = 0; i < rld.getItemCount(); i++)
                    if (rld.getItemAt(i).toString().endsWith("(nl)"))
                        rld.setSelectedIndex(i);
                MenuDriver.button(settings.getContentPane(), rm.getLabel("settings.UseRibbon")).setSelected(false);
                MenuDriver.button(settings.getContentPane(), rm.getLabel("common.OK")).doClick();
            });
            // The restart offer was shown, the chosen values were written, and entries the dialog
            // did not touch, such as Skin and DefaultMapDir, keep their old values.
            assertEquals(rm.getLabel("settings.SettingsRequireRestart"), offer.get());
            Properties saved = new Properties();
            saved.load(new FileInputStream(prefs));
            assertEquals("99FF00", saved.getProperty("ScriptTextColor"));
            assertEquals("000000", saved.getProperty("ScriptBackgroundColor"));
            assertEquals("nl", saved.getProperty("RoboLanguageDefinition"));
            assertEquals("false", saved.getProperty("UseRibbon"));
            assertEquals(before.getProperty("Skin"), saved.getProperty("Skin"));
            assertEquals(before.getProperty("DefaultMapDir"), saved.getProperty("DefaultMapDir"));
            // The new text colour reaches the script panel at once, without a restart, and
            // pressing OK closes the settings window.
            assertEquals(new Color(0x99FF00), c.getScriptPanel().getTextColor());
            assertFalse(settings.isDisplayable());
        } finally {
            // The properties read before the change are copied into a map for savePreferences.
            // This runs while the field still names the copy, before the real path is put back.
            HashMap<String, String> old = new HashMap<String, String>();
            for (String key : before.stringPropertyNames())
                old.put(key, before.getProperty(key));
            rm.savePreferences(old);
            file.set(rm, realFile);
            MenuDriver.onEdt(() -> {
                c.getScriptPanel().setTextColor(text);
                c.getScriptPanel().setBackgroundColor(Color.white);
                c.getRunPanel().setColorTheme(Color.white, text);
            });
        }
    }

    @Test
    void aboutTellsVersionLicenceAndSystemAndItsLinkOpensTheRefusingPrompt() throws Exception {
        MenuDriver.click("InfoAction");
        final InfoFrame about = showing(InfoFrame.class);
        List<HtmlPanel> tabs = MenuDriver.all(about.getContentPane(), HtmlPanel.class);
        final HtmlPanel aboutTab = tabs.get(0);
        // The about tab shows the version and licence text, and the third tab shows the running
        // Java version.
        assertTrue(plainText(aboutTab).contains("Version 5.3"));
        assertTrue(plainText(aboutTab).contains("Free license for PERSONAL/HOME USE only."));
        assertTrue(plainText(tabs.get(2)).contains(System.getProperty("java.runtime.version")));

        // The link is fired through invokeLater instead of onEdt, so the test thread stays free
        // while the prompt it opens waits for an answer.
        SwingUtilities.invokeLater(() -> aboutTab.fireHyperlinkUpdate(
                new HyperlinkEvent(aboutTab, HyperlinkEvent.EventType.ACTIVATED, null, "enterLicKey")));
        final JOptionPane first = MenuDriver.prompt(null);
        MenuDriver.onEdt(() -> {
            // The key is typed into the prompt's field and also set as its input value before OK,
            // so the prompt hands that key on.
            MenuDriver.component(first, JTextField.class).setText("ABCD-1234-EFGH-5678");
            first.setInputValue("ABCD-1234-EFGH-5678");
            first.setValue(JOptionPane.OK_OPTION);
        });
        final JOptionPane second = MenuDriver.prompt(first);
        // The key is refused, and the next prompt shows the invalid-key message.
        assertTrue(plainText(MenuDriver.component(second, HtmlPanel.class)).contains(rm.getLabel("licence.message.invalidKey")));
        MenuDriver.onEdt(() -> {
            second.setValue(JOptionPane.CANCEL_OPTION);
        });
        // The empty task waits until events queued by the cancel have run before the licence is
        // checked.
        MenuDriver.onEdt(() -> {
        });
        // After the refused key there is still no valid licence, and the about tab still shows the
        // free licence text.
        assertTrue(rm.getLicense() == null || !rm.getLicense().isValid());
        assertTrue(plainText(MenuDriver.all(about.getContentPane(), HtmlPanel.class).get(0)).contains("Free license"));
    }

    @Test
    void exportPatchesTheScriptIntoTheChosenTemplateAndShowsTheResult(@TempDir Path dir) throws Exception {
        MenuDriver.onEdt(() -> {
            c.getScriptPanel().setText("forward(2)\n");
        });
        // java.io.tmpdir is redirected so robo_listing.txt is written into the temporary folder;
        // the old value comes back in finally.
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", dir.toString());
        try {
            MenuDriver.click("ExportAction");
            // The empty pass on the event thread lets the window opened by the action show before
            // it is looked up.
            MenuDriver.onEdt(() -> {
            });
            final ExportFrame export = showing(ExportFrame.class);
            assertTrue(MenuDriver.component(export.getContentPane(), JComboBox.class).getSelectedItem().toString().endsWith("listing.tpl.txt"));
            final JProgressBar progress = MenuDriver.component(export.getContentPane(), JProgressBar.class);
            MenuDriver.onEdt(() -> {
                // The first form field fills the author line of the template, read back as
                // "written by Ada".
                MenuDriver.component(export.getContentPane(), SpringForm.class).getJTextField(0).setText("Ada");
                MenuDriver.button(export.getContentPane(), rm.getLabel("common.OK")).doClick();
            });
            // The test polls up to 100 times at 100 ms, about 10 seconds, until the progress bar
            // paints its string.
            for (int i = 0; i < 100 && !progress.isStringPainted(); i++)
                Thread.sleep(100);
            assertEquals("DONE", MenuDriver.onEdt(() -> progress.getString()));
            String written = new String(Files.readAllBytes(dir.resolve("robo_listing.txt")), "UTF-8");
            assertTrue(written.contains("written by Ada"), written);
            assertTrue(written.contains("forward"), written);
            // The result area shows exactly the text written to the file.
            assertEquals(written, MenuDriver.component(export.getContentPane(), JTextArea.class).getText());
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
    }

    @Test
    void translateTurnsTheScriptIntoDutchAndBackAndTheHighlightingFollows() throws Exception {
        final ScriptPanel panel = c.getScriptPanel();
        MenuDriver.onEdt(() -> {
            panel.setText("forward(1)\nright()\n");
        });
        // The handler selects Dutch in the second language box and presses OK; the returned flag
        // shows the dialog was actually answered.
        AtomicBoolean asked = MenuDriver.answerNextDialog(dialog -> {
            LanguageComboBox to = MenuDriver.all(dialog, LanguageComboBox.class).get(1);
            for (int i = 0; i < to.getItemCount(); i++)
                if (to.getItemAt(i).toString().endsWith("(nl)"))
                    to.setSelectedIndex(i);
            MenuDriver.component(dialog, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
        });
        MenuDriver.click("TranslateAction");
        assertTrue(asked.get());
        try {
            // The script is translated word by word, the trailing newline is dropped, and the
            // robot language definition itself switches to Dutch.
            assertEquals("vooruit(1)\nrechts()", panel.getText());
            assertEquals("vooruit", rm.getCommandName("MoveForward"));
            // The editor's highlighting now matches the Dutch words and no longer the English
            // ones.
            assertTrue(highlighted("vooruit"));
            assertFalse(highlighted("forward"));

            // The second dialog is answered with OK alone, and the script goes back to English.
            MenuDriver.answerNextDialog(MenuDriver.option(JOptionPane.OK_OPTION));
            MenuDriver.click("TranslateAction");
            assertEquals("forward(1)\nright()", panel.getText());
            assertTrue(highlighted("forward"));
        } finally {
            MenuDriver.onEdt(() -> {
                // English and its highlighting are restored on the event thread whatever the
                // assertions did.
                rm.setRLD("en");
                panel.updateHighLightPatterns();
            });
        }
    }

    /** Whether a highlighting pattern of the editor takes this word. */
    private boolean highlighted(String word) throws Exception {
        // PatternStyle keeps its pattern private, so it is read by reflection; matches() requires
        // the whole word to match.
        Field pattern = HighLightTextPane.PatternStyle.class.getDeclaredField("pattern");
        pattern.setAccessible(true);
        for (HighLightTextPane.PatternStyle style : ((HighLightTextPane) c.getScriptPanel().getTextArea()).getPatternStyles())
            if (((Pattern) pattern.get(style)).matcher(word).matches())
                return true;
        return false;
    }
}

/*
 * Drives the script editor's Edit actions and Insert Code entries on the shared headless
 * controller, with all Swing work done through MenuDriver.onEdt. Each test then checks the panel
 * text, the selection or the clipboard. Each test starts from an empty, unlocked editor with no
 * undo history. It ends by closing any extra windows and switching the language back to English,
 * because the insert test switches it to Dutch and the find and replace tests open windows.
 */
package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;

import robo.gui.ScriptPanel;

/** Edit menu: undo, redo, the clipboard, select all, find, find next, replace and insert code. */
class EditTest {

    /**
     * The controller is shared across tests, so state left by one test reaches the next unless the
     * hooks below reset it.
     */
    private final Controller c = HeadlessController.get();

    private final ScriptPanel panel = c.getScriptPanel();

    /** Headless runs leave the editor locked (Stop unlocks it only with a window), so it is unlocked here. */
    @BeforeEach
    void emptyEditor() {
        text("");
        MenuDriver.onEdt(() -> {
            panel.unlock();
            // Without clearing the history, undo could reach edits made in an earlier test.
            c.getUndoManager().discardAllEdits();
        });
    }

    @AfterEach
    void closeWindows() {
        MenuDriver.onEdt(() -> {
            for (Frame f : Frame.getFrames())
                if (f != c.getFrame())
                    f.dispose();
            // English is restored after the insert test sets Dutch, so labels looked up in other
            // tests stay English.
            c.getResourceManager().setRLD("en");
        });
    }

    private void text(String text) {
        MenuDriver.onEdt(() -> {
            panel.setText(text);
        });
    }

    private void perform(javax.swing.Action a) {
        MenuDriver.onEdt(() -> {
            // A null event is passed because these actions are called directly rather than through
            // a menu click.
            a.actionPerformed(null);
        });
    }

    @Test
    void undoAndRedoFollowTheTyping() {
        MenuDriver.onEdt(() -> {
            panel.getTextArea().replaceSelection("forward(1)");
        });
        // A single undo after one replaceSelection returns to the empty text set by emptyEditor.
        perform(panel.getUndoAction());
        assertEquals("", panel.getText());
        perform(panel.getRedoAction());
        assertEquals("forward(1)", panel.getText());
    }

    @Test
    void selectAllCutCopyAndPasteUseTheClipboard() throws Exception {
        text("forward(1)\nleft()");
        perform(panel.getSelectAllAction());
        assertEquals("forward(1)\nleft()", panel.getTextArea().getSelectedText());
        assertTrue(panel.getCopyAction().isEnabled());
        perform(panel.getCopyAction());
        assertEquals("forward(1)\nleft()", clipboard());
        MenuDriver.onEdt(() -> {
            // Characters 0 to 10 are exactly "forward(1)", so the cut leaves "\nleft()", and
            // pasting at the end then gives "\nleft()forward(1)".
            panel.getTextArea().select(0, 10);
        });
        perform(panel.getCutAction());
        assertEquals("\nleft()", panel.getText());
        assertEquals("forward(1)", clipboard());
        MenuDriver.onEdt(() -> {
            panel.getTextArea().setCaretPosition(panel.getText().length());
        });
        perform(panel.getPasteAction());
        assertEquals("\nleft()forward(1)", panel.getText());
    }

    private String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /** The window that the action opened, other than the main one. */
    private Frame openedWindow() {
        // Any showing frame other than the main one counts; the hook after each test disposes such
        // frames, so a later test does not pick up a stale one.
        for (Frame f : Frame.getFrames())
            if (f != c.getFrame() && f.isShowing())
                return f;
        throw new AssertionError("no window opened");
    }

    @Test
    void findSelectsTheTextAndFindNextTheNextOne() {
        text("left()\nforward(1)\nleft()\n");
        MenuDriver.click("FindAction");
        Frame find = openedWindow();
        MenuDriver.onEdt(() -> {
            // The search text is typed in capitals while the script is lower case, so a match
            // shows that the search ignores case.
            MenuDriver.component(find, JTextField.class).setText("LEFT");
            MenuDriver.button(find, c.getResourceManager().getLabel("find.FindButton")).doClick();
        });
        JTextComponent area = panel.getTextArea();
        assertEquals(0, area.getSelectionStart());
        assertEquals("left", area.getSelectedText());
        MenuDriver.click("FindNextAction");
        // The second "left" starts at 18: "left()\n" is 7 characters and "forward(1)\n" is 11
        // more.
        assertEquals(18, area.getSelectionStart());
        assertEquals("left", area.getSelectedText());
    }

    @Test
    void replaceAllReplacesEveryMatch() {
        text("left()\nforward(1)\nleft()\n");
        MenuDriver.click("ReplaceAction");
        Frame replace = openedWindow();
        MenuDriver.onEdt(() -> {
            // The first text field is the search text and the second is the replacement, by their
            // order in the window.
            List<JTextField> fields = MenuDriver.all(replace, JTextField.class);
            fields.get(0).setText("left");
            fields.get(1).setText("right");
            MenuDriver.button(replace, c.getResourceManager().getLabel("replace.ReplaceAllButton")).doClick();
        });
        assertEquals("right()\nforward(1)\nright()\n", panel.getText());
    }

    /** The snippet that an insert entry gives in the active language, read from its RLD file. */
    private static String expected(Controller.InsertAction a, Properties rld) {
        ResourceManager rm = HeadlessController.get().getResourceManager();
        // Literal entries are the English text translated to Dutch; the others are the Dutch word
        // for commandId followed by args; both end with a newline.
        return (a.literal ? Translator.translate(a.commandId, rm.getRLD("en"), rm.getRLD("nl"))
                : rld.getProperty(a.commandId) + a.args) + "\n";
    }

    private String insert(Runnable click) {
        text("");
        MenuDriver.onEdt(click);
        return panel.getText();
    }

    /**
     * Command entries look their name up at each insert. The If chains are text built with the
     * menu (the ribbon builds its menu at each opening, the menu bar once at the start) and
     * translated to the active language on insert.
     */
    @Test
    void everyInsertCodeEntryOfMenuBarAndRibbonInsertsInTheActiveLanguage() throws Exception {
        Properties nl = new Properties();
        // The file is read directly, so the expected Dutch words do not come from the code under
        // test.
        nl.load(new InputStreamReader(new FileInputStream("misc/RLD_default_nl.properties"), "UTF-8"));
        c.getResourceManager().setRLD("nl");

        List<String> menuBar = new ArrayList<String>();
        for (JMenuItem item : insertItems(c.getFrame().getJMenuBar(), new ArrayList<JMenuItem>())) {
            String inserted = insert(() -> {
                item.doClick();
            });
            // Each menu bar item carries an InsertAction, so each is checked against its own
            // expected snippet.
            assertEquals(expected((Controller.InsertAction) item.getAction(), nl), inserted);
            menuBar.add(inserted);
        }
        // This fixes the number of insert entries, so adding or removing one must change it.
        assertEquals(41, menuBar.size());
        assertTrue(menuBar.contains("herhaalZolang(){\n    \n}\n"), menuBar.toString());
        assertTrue(menuBar.contains("terug\n"), menuBar.toString());
        assertTrue(menuBar.contains("als( ){\n    \n}anders{\n    \n}\n"), menuBar.toString());

        JCommandPopupMenu ribbonMenu = MenuDriver.onEdt(() -> {
            JCommandPopupMenu menu = new JCommandPopupMenu();
            // The ribbon menu is built by calling the private builder directly on the EDT, so no
            // ribbon has to be shown.
            Method create = Controller.class.getDeclaredMethod("createInsertCodeMenu", JCommandPopupMenu.class);
            create.setAccessible(true);
            create.invoke(c, menu);
            return menu;
        });
        List<String> ribbon = new ArrayList<String>();
        for (JCommandMenuButton button : ribbonButtons(ribbonMenu, new ArrayList<JCommandMenuButton>())) {
            String inserted = insert(() -> {
                button.doActionClick();
            });
            // A ribbon button inserts its own label text plus a newline.
            assertEquals(button.getText() + "\n", inserted);
            ribbon.add(inserted);
        }
        assertEquals(menuBar.size(), ribbon.size());
        for (String snippet : ribbon)
            assertTrue(nl.containsValue(snippet.split("[( \n{]")[0]), snippet);
        assertTrue(ribbon.contains("als( ){\n    \n}anders{\n    \n}\n"), ribbon.toString());
    }

    private static List<JMenuItem> insertItems(MenuElement e, List<JMenuItem> items) {
        // JMenu extends JMenuItem, so menus are left out here and only walked through for their
        // children.
        if (e instanceof JMenuItem && !(e instanceof JMenu)
                && ((JMenuItem) e).getAction() instanceof Controller.InsertAction)
            items.add((JMenuItem) e);
        for (MenuElement child : e.getSubElements())
            insertItems(child, items);
        return items;
    }

    private static List<JCommandMenuButton> ribbonButtons(JCommandPopupMenu menu, List<JCommandMenuButton> buttons) {
        for (Component item : menu.getMenuComponents()) {
            if (!(item instanceof JCommandMenuButton))
                continue;
            JCommandMenuButton button = (JCommandMenuButton) item;
            // A button with a popup callback opens a submenu, so its popup panel is walked instead
            // of counting the button.
            if (button.getPopupCallback() != null)
                ribbonButtons((JCommandPopupMenu) button.getPopupCallback().getPopupPanel(button), buttons);
            else
                buttons.add(button);
        }
        return buttons;
    }
}

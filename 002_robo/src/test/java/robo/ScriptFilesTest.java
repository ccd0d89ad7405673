/*
 * Checks the File menu's script jobs against files in a temporary folder. Each test opens a script
 * either straight through the open-script action or with a menu click. It then changes the editor
 * text on the event thread and checks the editor, the current file, the frame title and the bytes
 * on disk. A dialog answer is queued before each click that shows a dialog, since the click blocks
 * until the modal dialog closes.
 */
package robo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File menu: New, Open, Save, Save As and the save prompt, through the controller's menu. */
class ScriptFilesTest {

    /**
     * JUnit fills this with a temporary folder for the test; every script file is written there.
     */
    @TempDir
    File dir;

    private final Controller c = HeadlessController.get();

    /**
     * With UTF-16, getBytes writes a byte-order mark before the text, which the UTF-16 decoder in
     * read then uses.
     */
    private File write(String name, String text, String charset) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(Charset.forName(charset)));
        return f;
    }

    private String read(File f, String charset) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), charset);
    }

    /**
     * Opens the file straight through the action, with no chooser to answer.
     */
    private void open(final File f) {
        MenuDriver.onEdt(new Runnable() {
            public void run() {
                c.getOpenScriptAction().openFile(f);
            }
        });
    }

    private void type(final String text) {
        MenuDriver.onEdt(new Runnable() {
            public void run() {
                c.getScriptPanel().setText(text);
            }
        });
    }

    @Test
    void newAsksToSaveAChangedScriptThenEmptiesIt() throws Exception {
        open(write("a.robo", "forward(1)\n", "UTF-8"));
        type("right()\n");
        // NO discards the edit, and the returned flag shows that the prompt did appear.
        AtomicBoolean asked = MenuDriver.answerNextDialog(MenuDriver.option(JOptionPane.NO_OPTION));
        MenuDriver.click("NewScriptAction");
        assertTrue(asked.get());
        assertEquals("", c.getScriptPanel().getText());
        assertNull(c.getCurrentFile());
        assertEquals("RoboMind", c.getFrame().getTitle());
        // The file on disk keeps its first text, since nothing was saved.
        assertEquals("forward(1)\n", read(new File(dir, "a.robo"), "UTF-8"));
    }

    @Test
    void cancelOnTheSavePromptKeepsTheScriptOnNewAndOpen() throws Exception {
        File a = write("a.robo", "forward(1)\n", "UTF-8");
        open(a);
        type("right()\n");
        MenuDriver.answerNextDialog(MenuDriver.option(JOptionPane.CANCEL_OPTION));
        MenuDriver.click("NewScriptAction");
        assertEquals("right()\n", c.getScriptPanel().getText());
        assertEquals(a, c.getCurrentFile());

        // With preselectedFile set, the open action needs no chooser answer. After the cancel, the
        // field is found cleared even though nothing was opened.
        c.getOpenScriptAction().preselectedFile = write("b.robo", "left()\n", "UTF-8");
        MenuDriver.answerNextDialog(MenuDriver.option(JOptionPane.CANCEL_OPTION));
        MenuDriver.click("OpenScriptAction");
        assertEquals("right()\n", c.getScriptPanel().getText());
        assertEquals(a, c.getCurrentFile());
        assertNull(c.getOpenScriptAction().preselectedFile);
    }

    @Test
    void openReadsRoboAsUtf8AndIroboAsUtf16() throws Exception {
        File robo = write("a.robo", "# caf\u00e9\nforward(1)\n", "UTF-8");
        MenuDriver.answerNextDialog(MenuDriver.chooseFile(robo, null));
        MenuDriver.click("OpenScriptAction");
        assertEquals("# caf\u00e9\nforward(1)\n", c.getScriptPanel().getText());
        assertEquals(robo, c.getCurrentFile());
        // The title joins the program name and the file path.
        assertEquals("RoboMind - " + robo, c.getFrame().getTitle());
        assertFalse(c.getScriptPanel().isModified());

        // These characters fall outside Latin-1, so they survive only if the .irobo file is read
        // as UTF-16.
        open(write("b.irobo", "# \u0928\u092e\nleft()\n", "UTF-16"));
        assertEquals("# \u0928\u092e\nleft()\n", c.getScriptPanel().getText());
    }

    @Test
    void openAsksToSaveAChangedScriptFirst() throws Exception {
        File a = write("a.robo", "forward(1)\n", "UTF-8");
        File b = write("b.robo", "left()\n", "UTF-8");
        open(a);
        type("backward(2)\n");
        // YES saves the edited text into a before b is opened.
        MenuDriver.answerNextDialog(MenuDriver.option(JOptionPane.YES_OPTION));
        c.getOpenScriptAction().preselectedFile = b;
        MenuDriver.click("OpenScriptAction");
        assertEquals("backward(2)\n", read(a, "UTF-8"));
        assertEquals(b, c.getCurrentFile());
        assertEquals("left()\n", c.getScriptPanel().getText());
    }

    @Test
    void aScriptDroppedOnTheMapViewIsOpened() throws Exception {
        final File f = write("dropped.irobo", "right()\n", "UTF-16");
        type("");
        // Marked unchanged so that the drop raises no save prompt, which would block with no
        // answer queued.
        c.getScriptPanel().setModified(false);
        final DropTarget target = ((Component) c.getMonitor()).getDropTarget();
        MenuDriver.onEdt(new Runnable() {
            public void run() {
                // A hand-made drop event whose only data is the file list. acceptDrop and
                // dropComplete do nothing because no real drag lies behind it.
                target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5),
                        DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                    public Transferable getTransferable() {
                        return new Transferable() {
                            public DataFlavor[] getTransferDataFlavors() {
                                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
                            }

                            public boolean isDataFlavorSupported(DataFlavor flavor) {
                                return DataFlavor.javaFileListFlavor.equals(flavor);
                            }

                            public Object getTransferData(DataFlavor flavor) {
                                return Arrays.asList(f);
                            }
                        };
                    }

                    public void acceptDrop(int action) {
                    }

                    public void dropComplete(boolean success) {
                    }
                });
            }
        });
        assertEquals(f, c.getCurrentFile());
        assertEquals("right()\n", c.getScriptPanel().getText());
    }

    @Test
    void aFileGivenAsLastArgumentIsOpened() throws Exception {
        File f = write("start.robo", "forward(3)\n", "UTF-8");
        // Runs the program with these arguments through ChildStart and collects its output lines;
        // the script file is the last argument.
        List<String> out = ChildStart.run("show", "-headless", "-local", f.getPath());
        assertTrue(out.contains("file=" + f), out.toString());
        // In this output the script's newline appears as '|'.
        assertTrue(out.contains("script=forward(3)|"), out.toString());
        assertTrue(out.contains("modified=false"), out.toString());
        assertTrue(out.contains("frame=1024x768"), out.toString());
    }

    @Test
    void saveWritesRoboAsUtf8AndIroboAsUtf16() throws Exception {
        File robo = write("a.robo", "", "UTF-8");
        open(robo);
        type("# \u00e9\n");
        MenuDriver.click("SaveAction");
        // Written as plain UTF-8, byte for byte, with no byte-order mark.
        assertArrayEquals("# \u00e9\n".getBytes("UTF-8"), Files.readAllBytes(robo.toPath()));
        assertFalse(c.getScriptPanel().isModified());

        File irobo = write("b.irobo", "", "UTF-16");
        open(irobo);
        type("left()\n");
        MenuDriver.click("SaveAction");
        assertEquals("left()\n", read(irobo, "UTF-16"));
    }

    @Test
    void saveAsWritesAnIroboFileAndMakesItCurrent() throws Exception {
        type("forward(2)\n");
        // Chosen as copy.robo, but the file written is copy.irobo in UTF-16, and that file becomes
        // current.
        MenuDriver.answerNextDialog(MenuDriver.chooseFile(new File(dir, "copy.robo"), null));
        MenuDriver.click("SaveAsAction");
        File saved = new File(dir, "copy.irobo");
        assertEquals("forward(2)\n", read(saved, "UTF-16"));
        assertEquals(saved, c.getCurrentFile());
        assertFalse(c.getScriptPanel().isModified());
    }

    @Test
    void readOnlyNamesAreNotWritten() throws Exception {
        // Save leaves a file named like ReadOnly-example.robo unwritten. Save As to my-readonly
        // writes nothing and keeps the current file.
        File readOnly = write("ReadOnly-example.robo", "forward(1)\n", "UTF-8");
        open(readOnly);
        type("left()\n");
        MenuDriver.click("SaveAction");
        assertEquals("forward(1)\n", read(readOnly, "UTF-8"));

        MenuDriver.answerNextDialog(MenuDriver.chooseFile(new File(dir, "my-readonly"), null));
        MenuDriver.click("SaveAsAction");
        assertFalse(new File(dir, "my-readonly.irobo").exists());
        assertEquals(readOnly, c.getCurrentFile());
    }
}

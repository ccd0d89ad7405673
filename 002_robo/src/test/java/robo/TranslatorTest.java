/*
 * Drives the Translator window's tabs on the event thread, as a user would, by filling their
 * source and destination fields, pressing their buttons and reading the status text. The main
 * method does the same for the image tab in a child run, so a test can check the export from the
 * printed output and the exit status. A separate test runs DocTranslator over one help page
 * written into misc/help_en, then deletes that page and the misc/help_nl folder.
 */
package robo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import robo.util.DocTranslator;

/** The tabs of the script translation tool, filled in and pressed as a user does. */
class TranslatorTest {

    /** Fills the tool's source and destination fields of one tab, presses its button and returns its status. */
    static String press(Translator t, int tab, String button, String src, String dst) {
        // Text fields come in component order, two per tab: tab n uses field 2n for the source and
        // 2n+1 for the destination, so tab 1 uses fields 2 and 3.
        List<JTextField> fields = MenuDriver.all(t.getContentPane(), JTextField.class);
        fields.get(tab * 2).setText(src);
        fields.get(tab * 2 + 1).setText(dst);
        // doClick(0) presses the button with no press delay, so the tab's work runs before the
        // status is read.
        MenuDriver.button(t.getContentPane(), button).doClick(0);
        // Status areas start at index 2, one every second area: tab 0 reads area 2 and tab 1 reads
        // area 4.
        return MenuDriver.all(t.getContentPane(), JTextArea.class).get(2 + tab * 2).getText();
    }

    /** Exports the script images of args[0] into args[1] after a try with a missing source folder. */
    public static void main(final String[] args) {
        HeadlessController.get();
        System.out.println(MenuDriver.onEdt(() -> {
            Translator t = new Translator();
            // The first press uses a folder that does not exist, so the status returned by the
            // second press also holds the error line that the child test checks.
            press(t, 1, "Yo!", new File(args[0], "missing").getPath(), args[1]);
            return press(t, 1, "Yo!", args[0], args[1]);
        }));
        // The explicit exit ends the child while Swing threads are still alive and gives the
        // caller the exit status it checks.
        System.exit(0);
    }

    @Test
    void folderTranslationReadsRoboScriptsAsTheProgramWritesThemAndReportsAMissingFolder() throws Exception {
        HeadlessController.get();
        File src = Files.createTempDirectory("scripts").toFile();
        File dst = Files.createTempDirectory("translated").toFile();
        Files.write(new File(src, "a.robo").toPath(), "forward(1)\n# café\n".getBytes(UTF_8));
        String[] status = MenuDriver.onEdt(() -> {
            Translator t = new Translator();
            // The window is disposed at once, but its components keep working for the presses
            // below.
            t.dispose();
            // Index 1 of the second combo box makes the output Dutch, as the vooruit in the
            // written file shows.
            MenuDriver.all(t.getContentPane(), JComboBox.class).get(1).setSelectedIndex(1);
            // All three presses write to the same status area: a missing source, a missing
            // destination, then a valid pair.
            return new String[] {press(t, 0, "Go!", new File(src, "missing").getPath(), dst.getPath()),
                    press(t, 0, "Go!", src.getPath(), new File(dst, "missing").getPath()),
                    press(t, 0, "Go!", src.getPath(), dst.getPath())};
        });
        assertTrue(status[0].endsWith("No script folder: " + new File(src, "missing") + "\n"), status[0]);
        // With a missing destination the status names the file it could not write, and no line
        // reports a translated script.
        assertTrue(status[1].contains(new File(dst, "missing/a.robo").getPath()) && !status[1].contains("Translated"), status[1]);
        assertTrue(status[2].endsWith("[1/1] Translated: a.robo\n[DONE!]\n"), status[2]);
        // The é survives the UTF-8 round trip, and the script's trailing newline is not written
        // back.
        assertEquals("vooruit(1)\n# café", new String(Files.readAllBytes(new File(dst, "a.robo").toPath()), UTF_8));
    }

    @Test
    void scriptImagesGoToTheDestinationFolderAndAMissingSourceIsReported() throws Exception {
        File src = Files.createTempDirectory("scripts").toFile();
        File dst = Files.createTempDirectory("images").toFile();
        Files.write(new File(src, "a.robo").toPath(), "forward(1)\n".getBytes(UTF_8));
        String out = ChildStart.start(TranslatorTest.class, src.getPath(), dst.getPath());
        assertTrue(out.contains("No script folder: " + new File(src, "missing")), out);
        assertTrue(out.contains("Saving " + new File(dst, "a.robo.jpg") + "\n[DONE!]") && out.endsWith("exit=0"), out);
        assertTrue(new File(dst, "a.robo.jpg").length() > 0);
        // The source folder still holds only the script, so no image was written next to it.
        assertArrayEquals(new String[] {"a.robo"}, src.list());
    }

    @Test
    void docTranslationKeepsTheDollarsAndBackslashesOfTheCode() throws Exception {
        File page = new File("misc/help_en/dollars.htm");
        File target = new File("misc/help_nl");
        // The page has a dollar sign and a backslash in its code, both special in Matcher
        // replacement strings; the expected page must keep them exactly.
        Files.write(page.toPath(), "<pre>forward(1) # $5 \\n</pre>\n".getBytes(UTF_8));
        target.mkdir();
        try {
            // Both language fields are static and must be set before main reads them.
            DocTranslator.sourceLang = "en";
            DocTranslator.targetLang = "nl";
            DocTranslator.main(new String[0]);
            assertEquals("<pre>vooruit(1) # $5 \\n</pre>\n",
                    new String(Files.readAllBytes(new File(target, page.getName()).toPath()), UTF_8));
        } finally {
            // The page and the whole target folder are removed even when the assertion fails, so
            // misc is left as it was.
            page.delete();
            for (File f : target.listFiles())
                f.delete();
            target.delete();
        }
    }
}

/*
 * Each test starts one entry point of the program and checks what it prints, which windows it
 * opens or what its static API returns. Some starts run in a child through ChildStart, whose
 * returned text the tests expect to end with "exit=0"; others run in this JVM after
 * HeadlessController.get(). In-process starts that may change the Swing look and feel run inside
 * keepingTheLook, so later tests in the same JVM see the earlier look and window decoration.
 */
package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import robo.util.CommandUtil;
import robo.world.TileMap;

/**
 * The starts of the program and of the package's other programs, and the static API after a
 * headless start.
 */
class StartTest {

    @Test
    void syntaxPrintsTheSyntaxAndTheDefinitionsWithoutAWindow() throws Exception {
        // The JsonReader overload of parseReader reads a single JSON value and leaves what
        // follows, so the trailing exit line does not stop the parse. The same text also holds a
        // single-quoted command-to-word mapping, which the last assertion finds.
        String out = ChildStart.start(RoboMind.class, "-syntax", "-local");
        assertTrue(out.endsWith("exit=0"), out);
        JsonObject syntax = JsonParser.parseReader(new JsonReader(new StringReader(out))).getAsJsonObject();
        assertEquals("forward", syntax.getAsJsonObject("en").getAsJsonArray("keywords").get(0).getAsString());
        assertEquals("vooruit", syntax.getAsJsonObject("nl").getAsJsonArray("keywords").get(0).getAsString());
        assertTrue(out.contains("'MoveForward':'vooruit'"), out);
    }

    @Test
    void versionAndHelpPrintAndEnd() throws Exception {
        // Each flag is expected to print its text and end the child with status 0 without opening
        // a window.
        String version = ChildStart.start(RoboMind.class, "-version");
        assertTrue(version.contains(ApplicationInfo.VERSION_LONG) && version.endsWith("exit=0"), version);
        String help = ChildStart.start(RoboMind.class, "-help");
        assertTrue(help.contains("-menu           : start menu") && help.endsWith("exit=0"), help);
    }

    @Test
    void serverTimeoutEndsTheServerThatManySecondsAfterTheLastClient() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed again so the child
        // server can bind that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        long start = System.currentTimeMillis();
        String out = ChildStart.start(RoboMind.class, "-server", "-port=" + port, "-timeout=2");
        assertTrue(out.contains("No clients connected after 2 seconds.") && out.endsWith("exit=0"), out);
        // With no client ever connecting and -timeout=2, the child cannot end earlier than 2000 ms
        // after start.
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    @Test
    void menuShowsTheButtonsOfItsPropertiesAndItsProgramCommandReachesJava() throws Exception {
        // The menu window is built in this JVM and disposed in finally, so a failed assertion does
        // not leave it open.
        Start start = new Start();
        try {
            assertEquals("Robo start menu", start.getTitle());
            JButton first = MenuDriver.component(start.getContentPane(), JButton.class);
            assertEquals("Start the programming environment", first.getText());
        } finally {
            start.dispose();
        }
        // The working folder holds no RoboMind.jar, so java itself answers: its options arrived one by one.
        JTextArea output = new JTextArea();
        // The future from exec is awaited for up to 60 seconds, so the command has ended before
        // its output is read.
        CommandUtil.exec(output, new String[] {"[RoboMind]"}).get(60, TimeUnit.SECONDS);
        // The empty task on the event thread only returns once updates queued there before it have
        // run, so the text area holds the whole output when it is read.
        MenuDriver.onEdt(new Runnable() {
            public void run() {
            }
        });
        assertTrue(output.getText().contains("Unable to access jarfile RoboMind.jar"), output.getText());
    }

    /** Runs the start, then puts the look and feel and the window decoration back for the other tests. */
    static <T> T keepingTheLook(Callable<T> start) throws Exception {
        LookAndFeel look = UIManager.getLookAndFeel();
        boolean frames = JFrame.isDefaultLookAndFeelDecorated();
        boolean dialogs = JDialog.isDefaultLookAndFeelDecorated();
        try {
            // Whatever call returns or throws, the finally block puts back the look and feel and
            // both decoration flags read before it.
            return start.call();
        } finally {
            UIManager.setLookAndFeel(look);
            JFrame.setDefaultLookAndFeelDecorated(frames);
            JDialog.setDefaultLookAndFeelDecorated(dialogs);
        }
    }

    @Test
    void lnfNimbusInstallsNimbus() throws Exception {
        HeadlessController.get();
        String name = keepingTheLook(new Callable<String>() {
            public String call() {
                RoboMind.main(new String[] {"-lnf=nimbus", "-local"});
                return UIManager.getLookAndFeel().getName();
            }
        });
        // "Nimbus" is the name the Nimbus look and feel reports, so the -lnf=nimbus flag reached
        // UIManager.
        assertEquals("Nimbus", name);
    }

    @Test
    void translatorWindowOpensWithTheLanguagesThatHaveADefinition() throws Exception {
        HeadlessController.get();
        JComboBox<?> from = keepingTheLook(new Callable<JComboBox<?>>() {
            public JComboBox<?> call() {
                Translator.main(new String[0]);
                return MenuDriver.onEdt(new Callable<JComboBox<?>>() {
                    public JComboBox<?> call() {
                        // Frame.getFrames lists every frame of this JVM, so the search keeps only
                        // a showing Translator. That window is disposed before its first combo box
                        // is returned, and the combo box stays readable after dispose.
                        for (Frame f : Frame.getFrames())
                            if (f instanceof Translator && f.isShowing()) {
                                f.dispose();
                                return MenuDriver.component(((Translator) f).getContentPane(), JComboBox.class);
                            }
                        return null;
                    }
                });
            }
        });
        assertNotNull(from, "no translator window");
        // Two languages have a definition: index 0 is the other one and index 1 is Dutch.
        assertEquals(2, from.getItemCount());
        assertEquals(new Locale("nl"), from.getItemAt(1));
    }

    @Test
    void apiTranslatesFromTheGuessedLanguageAndOpensMaps() {
        HeadlessController.get();
        // No source language is passed, so the English words are recognised from the text itself;
        // the trailing newline of the result is absent.
        assertEquals("vooruit(1)\nrechts()", RoboMind.translate("forward(1)\nright()", "nl"));

        TileMap map = RoboMind.getTileMap("maps/default.map");
        assertEquals(20, map.getWidth());
        // A map file that does not exist gives null instead of an exception.
        assertNull(RoboMind.getTileMap("maps/missing.map"));
        // setMap(TileMap) installs the very object given, as the identity check against the
        // controller's world shows.
        assertTrue(RoboMind.setMap(map) == Controller.getInstance().getWorld().getMap());
        assertEquals(12, RoboMind.setMap("maps/default.map").getHeight());
        // Each setMap(String) loads a new map, so the result is a different object from the one
        // installed two lines before.
        assertTrue(RoboMind.setMap("maps/default.map") != map);
    }

    @Test
    void classesInAFolderWithASpaceReadTheProgramFilesThere(@TempDir Path dir) throws Exception {
        // a program folder "a b" first on the class path, holding the misc folder; the workspace goes to dir
        Path app = Files.createDirectory(dir.resolve("a b"));
        // The folder name contains a space and its misc link points at the working folder's misc,
        // so the child can only print the Dutch mapping if it reads program files through a class
        // path entry with a space.
        Files.createSymbolicLink(app.resolve("misc"), new File("misc").getAbsoluteFile().toPath());
        // user.home is pointed at the temporary folder so the child's workspace is created there.
        String out = ChildStart.start(Arrays.asList("-Duser.home=" + dir), app + File.pathSeparator,
                RoboMind.class, "-syntax");
        assertTrue(out.endsWith("exit=0") && out.contains("'MoveForward':'vooruit'"), out);
    }
}

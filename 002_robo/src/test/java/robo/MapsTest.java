/*
 * Checks the map jobs by driving the controller from HeadlessController.get() through MenuDriver.
 * Each test writes map or script text into a temporary folder and loads it, either with a menu
 * click and a queued dialog answer or straight through the open-map or open-script action on the
 * event thread. It then reads the world's map and robot, the script panel and the run panel. Each
 * test opens its own map before checking, since the world holds whichever map was loaded last.
 */
package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import robo.gui.MapViewer;
import robo.util.ColladaBitmapExporter;
import robo.world.TileMap;

/** The map jobs: Open map, Save map as .map and .dae, "# map:" lines and "#map:def" scripts. */
class MapsTest {

    /**
     * JUnit fills this with a temporary folder for the test; every map, script and export file is
     * written there.
     */
    @TempDir
    File dir;

    private final Controller c = HeadlessController.get();

    /**
     * A comment line, a script section ended by the blank line, then a map of four rows of five.
     * '@' sits at column 2 of row 1, which gives the width 5, height 4, start x 2 and robot y 1
     * checked below.
     */
    private static final String MAP = "# a test map\nscript:\nforward(1)\nleft()\n\nmap:\nAAAAA\nA @ A\nA * A\nAAAAA\n";

    /**
     * Reads the world's map on each call, so it reflects whichever map was loaded last.
     */
    private TileMap map() {
        return c.getWorld().getMap();
    }

    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    @Test
    void openMapLoadsTheMapAndPutsItsScriptInTheEditor() throws Exception {
        // The answer is queued before the click because the click waits on the event thread until
        // the modal chooser closes.
        MenuDriver.answerNextDialog(MenuDriver.chooseFile(write("small.map", MAP), null));
        MenuDriver.click("OpenMapAction");
        assertEquals(5, map().getWidth());
        assertEquals(4, map().getHeight());
        assertEquals(2, map().getRobotStartX());
        assertEquals(1, c.getWorld().getRobot().getY());
        // The script ends at the blank line, and its trailing newline is not kept.
        assertEquals("forward(1)\nleft()", c.getScriptPanel().getText());
        assertTrue(c.isTrackRobot());
    }

    /** Saves the current map through the menu, choosing the file type and, for .dae, the part. */
    private void saveMapAs(final File file, final String filter, final String part) {
        // For .dae the chooser's answer queues one more answer, for the option pane that asks
        // which part to export; with part null no second dialog is awaited.
        final Consumer<Container> choose = MenuDriver.chooseFile(file, filter);
        MenuDriver.answerNextDialog(new Consumer<Container>() {
            public void accept(Container dialog) {
                choose.accept(dialog);
                if (part != null)
                    MenuDriver.answerNextDialog(MenuDriver.option(part));
            }
        });
        MenuDriver.click("SaveMapAsAction");
    }

    @Test
    void saveMapAsWritesAMapFileThatOpensAgain() throws Exception {
        final File small = write("small.map", MAP);
        MenuDriver.onEdt(() -> { c.getOpenMapAction().openMap(small); });
        saveMapAs(new File(dir, "copy"), ".map", null);
        // The file was chosen without an extension; with the .map filter it is written to
        // copy.map.
        File saved = new File(dir, "copy.map");
        assertEquals(map().toMapString(), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // Reads the saved file back as a map without loading it into the world.
        TileMap again = c.getOpenMapAction().getTileMap(saved.getPath());
        assertEquals(5, again.getWidth());
        assertEquals(2, again.getRobotStartX());
    }

    @Test
    void saveMapAsDaeExportsThePartChosen() throws Exception {
        final File small = write("small.map", MAP);
        MenuDriver.onEdt(() -> { c.getOpenMapAction().openMap(small); });
        // Taken from the resources, so it matches the entry the option list shows in any language.
        String walls = c.getResourceManager().getLabel("mapexport.walls");
        saveMapAs(new File(dir, "model.dae"), ".dae", walls);
        String written = new String(Files.readAllBytes(new File(dir, "model.dae").toPath()), "UTF-8");
        assertEquals(undated(new ColladaBitmapExporter().patch(map(), '#')), undated(written));
        // The export built with 'w' differs from the written file, so the chosen part decided the
        // output.
        assertNotEquals(undated(new ColladaBitmapExporter().patch(map(), 'w')), undated(written));
    }

    /** The file without its creation time, which changes from one second to the next. */
    private static String undated(String dae) {
        // Empties each created and modified element, so "<created>abc</created>" becomes
        // "<created></created>" and two exports can compare equal.
        return dae.replaceAll("<(created|modified)>[^<]*<", "<$1><");
    }

    /** Opening a script with a "# map:" line loads that map, here a map file beside the script (generators: MapDirectiveTest). */
    @Test
    void openingAScriptWithAMapLineLoadsItsMap() throws Exception {
        write("beside.map", MAP);
        final File beside = write("beside.robo", "#map: beside.map\n");
        // The map line names beside.map relative to the script's folder, and the script text stays
        // as written.
        MenuDriver.onEdt(() -> { c.getOpenScriptAction().openFile(beside); });
        assertEquals(5, map().getWidth());
        assertEquals("#map: beside.map\n", c.getScriptPanel().getText());
    }

    @Test
    void aMapDefinitionScriptIsLoadedAsTheMapWhenExecuted() throws Exception {
        final String def = "#map:def\nmap:\nAAAAAA\nA  @ A\nAAAAAA\n";
        MenuDriver.onEdt(() -> { c.getScriptPanel().setText(def); });
        MenuDriver.click("ExecuteAction");
        assertEquals(6, map().getWidth());
        assertEquals(3, map().getRobotStartX());
        // Executing a definition loads the map instead of running it: the first message reports
        // map editing, Execute stays enabled and the text is unchanged.
        assertEquals("Map editing mode.", c.getRunPanel().getMessages()[0].getMessage());
        assertTrue(c.getExecuteAction().isEnabled());
        assertEquals(def, c.getScriptPanel().getText());
    }

    /** The map viewer draws the map at 5 pixels a tile, its blocked tiles apart from the free ones. */
    @Test
    void theMapViewerShowsTheBlockedTiles() {
        // The viewer frame is found among all frames by its title; if none is found this returns
        // null, and the image lookup below then fails.
        JFrame viewer = MenuDriver.onEdt(() -> {
            c.getOpenMapAction().openMap(MAP);
            new MapViewer(map());
            for (Frame f : Frame.getFrames())
                if ("Map".equals(f.getTitle()) && f.isDisplayable())
                    return (JFrame) f;
            return null;
        });
        BufferedImage image = (BufferedImage) ((ImageIcon) MenuDriver.component(viewer.getContentPane(), JLabel.class).getIcon()).getImage();
        viewer.dispose();
        // At 5 pixels a tile, pixel (12,7) lies in column 2 of row 1, the '@' tile, while (0,0)
        // lies in the corner 'A' tile, so the two colours must differ.
        assertNotEquals(image.getRGB(12, 7), image.getRGB(0, 0));
    }
}

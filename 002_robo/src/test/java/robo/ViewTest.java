/*
 * Checks the View menu actions against a real Monitor built over a small map. Before each test,
 * reflection swaps that Monitor into the controller's private monitor field, and after the test
 * the earlier value is put back. Each test presses menu items through MenuDriver and compares the
 * Monitor's preferred size, its snapshot pixels or the controller's flags before and after the
 * press.
 */
package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import robo.gui.Monitor;
import robo.script.RunMessage;

/** View menu, on the map view: zoom in and out, grid, radar, statistics, track robot and snapshot. */
class ViewTest {

    private final Controller c = HeadlessController.get();

    private Field monitorField;

    /**
     * Value of the controller's monitor field before the test; headlessView writes it back.
     */
    private Object dummy;

    private Monitor monitor;

    /** The menu's actions act on the controller's map view, so a real one takes the place of the headless stand-in. */
    @BeforeEach
    void mapView() throws Exception {
        // The field is private, so setAccessible(true) is needed before it can be read or
        // replaced.
        monitorField = Controller.class.getDeclaredField("monitor");
        monitorField.setAccessible(true);
        dummy = monitorField.get(c);
        MenuDriver.onEdt(() -> {
            // The map is opened before the Monitor is created, so the Monitor is built over the
            // world holding this map.
            c.getOpenMapAction().openMap("map:\nAAAAAAA\nA     A\nA  @  A\nAAAAAAA\n");
            monitor = new Monitor(c.getWorld(), c.getResourceManager().getSkin());
            try {
                // The lambda cannot throw a checked exception, so a failed reflective write
                // becomes an AssertionError.
                monitorField.set(c, monitor);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @AfterEach
    void headlessView() {
        MenuDriver.onEdt(() -> {
            try {
                monitorField.set(c, dummy);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private BufferedImage view() {
        // The snapshot is drawn on the event thread, like all other work on the Monitor.
        return MenuDriver.onEdt(() -> monitor.createSnapShot());
    }

    private static int[] pixels(BufferedImage image) {
        // getRGB fills a new array row by row with scan width equal to the image width, so two
        // arrays are equal only if every pixel matches.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }


    @Test
    void zoomInAndOutScaleTheMap() {
        int width = monitor.getPreferredSize().width;
        // One zoom in, two zoom out and one zoom in give exactly the starting width back, so each
        // in step is undone by one out step.
        MenuDriver.click("ZoomInAction");
        assertTrue(monitor.getPreferredSize().width > width);
        MenuDriver.click("ZoomOutAction");
        MenuDriver.click("ZoomOutAction");
        assertTrue(monitor.getPreferredSize().width < width);
        MenuDriver.click("ZoomInAction");
        assertEquals(width, monitor.getPreferredSize().width);
    }

    @Test
    void gridRadarAndStatisticsSwitchWithTheirMenuItemsAndShowOnTheMap() {
        // Each toggle is pressed twice: the first press must change the drawn pixels and the
        // second must restore them exactly, so the overlay is added and fully removed.
        for (String action : new String[] {"ToggleGridAction", "ToggleRadarAction", "ToggleStatsAction"}) {
            boolean shown = MenuDriver.item(action).isSelected();
            int[] before = pixels(view());
            MenuDriver.click(action);
            assertEquals(!shown, MenuDriver.item(action).isSelected(), action);
            assertFalse(Arrays.equals(before, pixels(view())), action);
            MenuDriver.click(action);
            assertEquals(shown, MenuDriver.item(action).isSelected(), action);
            assertTrue(Arrays.equals(before, pixels(view())), action);
        }
        // After the loop every toggle is back where it started, and the controller's flags agree
        // with the Monitor and the menu item.
        assertEquals(c.isShowGrid(), monitor.isShowGrid());
        assertEquals(c.isShowRadar(), MenuDriver.item("ToggleRadarAction").isSelected());
    }

    @Test
    void trackRobotSwitchesTheFollowingOfTheRobot() {
        boolean tracking = c.isTrackRobot();
        // One press flips the flag on the controller, on the Monitor and on the checked menu item
        // together.
        MenuDriver.click("ToggleTrackRobotAction");
        assertEquals(!tracking, c.isTrackRobot());
        assertEquals(!tracking, monitor.isTrackRobot());
        assertEquals(!tracking, MenuDriver.item("ToggleTrackRobotAction").isSelected());
        MenuDriver.click("ToggleTrackRobotAction");
        assertEquals(tracking, monitor.isTrackRobot());
    }

    @Test
    void snapshotWritesTheMapAsAJpegIntoTheSnapshotsFolder(@TempDir Path dir) throws Exception {
        File snapshots = dir.resolve("snapshots").toFile();
        assertTrue(snapshots.mkdir());
        // snapshotPath is private; it is pointed at the temporary folder, and the finally block
        // restores it even if the click fails.
        Field path = ResourceManager.class.getDeclaredField("snapshotPath");
        path.setAccessible(true);
        Object old = path.get(c.getResourceManager());
        path.set(c.getResourceManager(), snapshots.getPath());
        try {
            MenuDriver.click("ScreenDumpAction");
        } finally {
            path.set(c.getResourceManager(), old);
        }
        File[] files = snapshots.listFiles();
        assertEquals(1, files.length);
        // The file name carries only digits between the fixed prefix and the .jpg suffix.
        assertTrue(files[0].getName().matches("Robo-snapshot-\\d+\\.jpg"));
        BufferedImage jpeg = ImageIO.read(files[0]);
        // The JPEG has the Monitor's preferred width, so the whole map is saved at the current
        // zoom.
        assertEquals(monitor.getPreferredSize().width, jpeg.getWidth());
        RunMessage[] messages = c.getRunPanel().getMessages();
        // The newest run panel message is the snapshot's absolute path.
        assertEquals(files[0].getAbsolutePath(), messages[messages.length - 1].getMessage());
    }
}

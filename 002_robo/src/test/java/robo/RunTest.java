/*
 * Runs scripts on a small map through the Run menu and the controller's actions, advancing the
 * virtual machine by hand instead of waiting for a timer. Each test reloads the map in smallMap,
 * sets the script on the event thread, clicks or calls an action and then calls tick or
 * mapViewTick. It then checks the robot's row, which actions are enabled and what the run panel
 * shows. The step test swaps in a real Monitor and clears headless, and puts both back afterwards.
 */
package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JSlider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import robo.gui.Monitor;
import robo.script.RunMessage;
import robo.script.VisualVM;

/** Run menu and run panel: Execute, Step, Pause, Stop, To start, speed, messages, status bar. */
class RunTest {

    private final Controller c = HeadlessController.get();

    /** Robot at (3,4) facing north, three free tiles ahead. */
    @BeforeEach
    void smallMap() {
        // Seven wide and six high with '@' at column 3 of row 4, so robotY starts at 4 and each
        // forward step lowers it by one; three free rows lie ahead.
        MenuDriver.onEdt(() -> {
            c.getOpenMapAction().openMap("map:\nAAAAAAA\nA     A\nA     A\nA     A\nA  @  A\nAAAAAAA\n");
        });
    }

    private void script(String text) {
        MenuDriver.onEdt(() -> {
            c.getScriptPanel().setText(text);
        });
    }

    /** One tick of the run loop, as the controller's timer gives it. */
    private void tick() {
        MenuDriver.onEdt(() -> {
            // One step of 1000000 finishes each script here in a single tick, as forward(2) going
            // from row 4 to row 2 shows.
            c.getVirtualMachine().update(1000000);
        });
    }

    private int robotY() {
        return c.getWorld().getRobot().getY();
    }

    @Test
    void executeRunsTheScriptAndTheStatusBarTellsTheEnd() {
        script("forward(2)\n");
        MenuDriver.click("ExecuteAction");
        // While a script runs, Execute is off, Stop is on and the editor is read-only.
        assertFalse(c.getExecuteAction().isEnabled());
        assertTrue(c.getStopAction().isEnabled());
        assertFalse(c.getScriptPanel().getTextArea().isEditable());
        tick();
        assertEquals(2, robotY());
        assertTrue(c.getVirtualMachine().isStopped());
        assertTrue(c.getExecuteAction().isEnabled());
        // The status text is the label in the centre of the status bar's BorderLayout.
        JLabel status = (JLabel) ((BorderLayout) c.getStatusBar().getLayout()).getLayoutComponent(BorderLayout.CENTER);
        assertEquals(c.getResourceManager().getLabel("robo.message.ProgramTerminated"), status.getText());
    }

    /** Steps end where a command takes time, which only the map view gives (a headless run takes none). */
    @Test
    void stepRunsOneCommandAtATimeOnTheMapViewAndExecuteRunsTheRest() throws Exception {
        final Field monitorField = Controller.class.getDeclaredField("monitor");
        monitorField.setAccessible(true);
        // Kept so the finally block can put the original monitor back for the other tests.
        final Object dummy = monitorField.get(c);
        MenuDriver.onEdt(() -> {
            try {
                monitorField.set(c, new Monitor(c.getWorld(), c.getResourceManager().getSkin()));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            c.headless = false;
        });
        try {
            script("forward(1)\nforward(1)\nforward(1)\n");
            MenuDriver.click("StepAction");
            // One tick after Step moves the robot one tile, from 4 to 3, and the run then holds:
            // Execute is on again, Pause is off, and the next tick leaves the robot at 3.
            mapViewTick();
            assertEquals(3, robotY());
            assertTrue(c.getExecuteAction().isEnabled());
            assertFalse(c.getPauseAction().isEnabled());
            mapViewTick();
            assertEquals(3, robotY());
            MenuDriver.click("StepAction");
            mapViewTick();
            assertEquals(2, robotY());
            MenuDriver.click("ExecuteAction");
            assertEquals(VisualVM.Mode.run, c.getVirtualMachine().getCurrentMode());
            // Five ticks of 5000 are enough for the last forward(1), from row 2 to row 1.
            for (int i = 0; i < 5; i++)
                mapViewTick();
            assertEquals(1, robotY());
            assertTrue(c.getVirtualMachine().isStopped());
        } finally {
            MenuDriver.onEdt(() -> {
                c.headless = true;
                try {
                    monitorField.set(c, dummy);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
        }
    }

    /** One tick of the run loop as the window's timer gives it: world, map view, then the program. */
    private void mapViewTick() {
        MenuDriver.onEdt(() -> {
            // Same order as the window's timer: the world first, then the map view, then the
            // program.
            c.getWorld().update(5000);
            c.getMonitor().update(5000);
            c.getVirtualMachine().update(5000);
        });
    }

    @Test
    void aRunLoadsTheMapOfItsMapLineAndKeepsTheScript(@TempDir File dir) throws Exception {
        File map = new File(dir, "starter.map");
        Files.write(map.toPath(), "script:\nleft()\n\nmap:\nAAAAA\nA   A\nA @ A\nAAAAA\n".getBytes("UTF-8"));
        // The map line gives an absolute path. In that map '@' is in row 2, so forward(1) ends at
        // row 1, and the map's own script left() does not replace the editor's text.
        String text = "# map: " + map + "\nforward(1)\n";
        script(text);
        MenuDriver.click("ExecuteAction");
        tick();
        assertEquals(5, c.getWorld().getMap().getWidth());
        assertEquals(1, robotY());
        assertEquals(text, c.getScriptPanel().getText());
    }

    @Test
    void pauseHoldsTheRobotUntilExecuteResumes() {
        script("forward(2)\n");
        MenuDriver.onEdt(() -> {
            // Execute and Pause run in one event-thread call, so no tick falls between them; the
            // tick while paused keeps the robot at 4.
            c.getExecuteAction().actionPerformed(null);
            MenuDriver.action("PauseAction").actionPerformed(null);
        });
        assertTrue(c.getVirtualMachine().isPaused());
        assertTrue(c.getExecuteAction().isEnabled());
        assertFalse(c.getPauseAction().isEnabled());
        tick();
        assertEquals(4, robotY());
        MenuDriver.click("ExecuteAction");
        tick();
        assertEquals(2, robotY());
    }

    @Test
    void stopEndsTheRunAndToStartPutsTheRobotBack() {
        script("forward(2)\n");
        MenuDriver.onEdt(() -> {
            c.getExecuteAction().actionPerformed(null);
            // 1001 is ActionEvent.ACTION_PERFORMED; Stop comes before any tick, so the robot never
            // moves.
            MenuDriver.action("StopAction").actionPerformed(new java.awt.event.ActionEvent(this, 1001, null));
        });
        tick();
        assertEquals(4, robotY());
        assertTrue(c.getVirtualMachine().isStopped());
        assertFalse(c.getStopAction().isEnabled());
        assertTrue(c.getToStartAction().isEnabled());

        MenuDriver.click("ExecuteAction");
        tick();
        assertEquals(2, robotY());
        MenuDriver.onEdt(() -> {
            // To start puts the robot back at 4, clears the run messages and disables itself.
            c.getToStartAction().actionPerformed(new java.awt.event.ActionEvent(this, 1001, null));
        });
        assertEquals(4, robotY());
        assertEquals(0, c.getRunPanel().getMessages().length);
        assertFalse(c.getToStartAction().isEnabled());
    }

    @Test
    void theSpeedSliderSetsTheTimeDilatationOfTheRun() {
        final double[] set = new double[1];
        final VisualVM running = c.getVirtualMachine();
        MenuDriver.onEdt(() -> {
            // This VisualVM only records the dilatation it is given; it is swapped in for the
            // slider change and swapped back straight after.
            c.setVirtualMachine(new VisualVM() {
                public void setTimeDilatation(double td) {
                    set[0] = td;
                }
            });
            MenuDriver.component(c.getRunPanel(), JSlider.class).setValue(1000);
            c.setVirtualMachine(running);
        });
        // 100.2 is the dilatation the run panel derives from slider position 1000.
        assertEquals(100.2, set[0], 1e-9);
    }

    @Test
    void runMessagesAndErrorsShowInTheRunPanelAndCopy() throws Exception {
        // Only three free tiles lie ahead, so forward(5) ends against the border, and the last
        // message reports the collision.
        script("forward(5)\n");
        MenuDriver.click("ExecuteAction");
        tick();
        RunMessage[] bump = c.getRunPanel().getMessages();
        assertEquals(c.getResourceManager().getLabel("robo.message.CollisionWithWall"), bump[bump.length - 1].getMessage());

        script("forward(1)\nforwards(1)\n");
        MenuDriver.click("ExecuteAction");
        RunMessage[] errors = c.getRunPanel().getMessages();
        assertEquals("error", errors[0].getType());
        assertEquals(2, errors[0].getLine());
        assertEquals(4, robotY());

        MenuDriver.onEdt(() -> {
            c.getRunPanel().copy();
        });
        // The copied text starts with the error's own line and includes the misspelt script text.
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertEquals(errors[0].toString(), copied.split("\n")[0]);
        assertTrue(copied.contains("forwards"), copied);
    }

    @Test
    void runMessagesTakeTheScriptColours() {
        assertEquals(c.getScriptPanel().getTextColor(), c.getRunPanel().getForegroundColor());
        // The preference is a hex RGB string, so the alpha byte of getRGB is masked off before
        // comparing.
        assertEquals(Integer.parseInt(c.getResourceManager().getPreference("ScriptBackgroundColor"), 16),
                c.getRunPanel().getBackgroundColor().getRGB() & 0xFFFFFF);
    }
}

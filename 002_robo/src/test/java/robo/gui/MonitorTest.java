/*
 * Checks the times that a Monitor over a World on default.map returns for robot actions. Each time
 * is divided by the time dilatation and rounded, tile moves and a bump add up, and a compass move
 * adds the turn time it is given. Where the Monitor needs a result, the World acts first and its
 * result is passed in. The snapshot's type and width are checked, and so is a paused Sprite's
 * delayed resume.
 */
package robo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import robo.HeadlessController;
import robo.ResourceManager;
import robo.world.Robot;
import robo.world.World;

/**
 * The map view's side of the run: each robot method returns the real milliseconds its animation
 * takes at the run speed, as the virtual machine waits for them; and its snapshot can be saved.
 */
public class MonitorTest {

    private ResourceManager rm;
    private World world;
    private Monitor monitor;

    @BeforeEach
    public void setUp() throws Exception {
        rm = HeadlessController.get().getResourceManager();
        // The robot starts at (5,5) facing east; the bump test counts its free tiles to the west
        // from here.
        world = new World(new Robot(5, 5, Robot.EAST), rm.loadMapFromMapPath("default.map"));
        monitor = new Monitor(world, rm.getSkin());
    }

    @Test
    public void movesAndTurnsTakeTheirTimeAtTheRunSpeed() {
        monitor.setTimeDilatation(1);
        // World.moveRobotForward returns the tiles actually moved, and the Monitor times those;
        // both tiles are free here, so the time is two MOVE_TIMEs at dilatation 1.
        assertEquals(2 * Monitor.MOVE_TIME, monitor.moveRobotForward(2, world.moveRobotForward(2)));
        world.rotateRobotRight(90);
        assertEquals(Monitor.ROTATE_TIME, monitor.rotateRobotRight(90));

        monitor.setTimeDilatation(2.5);
        // At 2.5, two tiles take 800, so one tile takes 400 at this speed.
        assertEquals(800, monitor.moveRobotBackward(2, world.moveRobotBackward(2)));
        world.rotateRobotLeft(180);
        // A 180 degree turn at 2.5 also gives 800. In the compass move below, the turn time is
        // passed in as 400 and added unchanged to the one-tile 400 found above.
        assertEquals(800, monitor.rotateRobotLeft(180));
        // a compass move turns first and moves after the turn's time
        assertEquals(400 + 400, monitor.moveRobotForward(400, 1, world.moveRobotForward(1)));
    }

    @Test
    public void aBumpAddsItsTimeAfterTheTilesMoved() {
        world.getRobot().setOrientation(Robot.WEST);
        monitor.setTimeDilatation(2);
        // Facing west from (5,5), the robot gets only 4 of the 6 tiles before it is blocked.
        assertEquals(4, world.moveRobotForward(6));
        // Asked for 6 tiles with 4 moved, the Monitor adds one BUMP_TIME after the four
        // MOVE_TIMEs, and dilatation 2 halves the sum.
        assertEquals((4 * Monitor.MOVE_TIME + Monitor.BUMP_TIME) / 2, monitor.moveRobotForward(6, 4));
        assertEquals(0, world.moveRobotForward(1));
        // With nothing moved, only the bump's time is left, and it is still halved.
        assertEquals(Monitor.BUMP_TIME / 2, monitor.moveRobotForward(1, 0));
    }

    @Test
    public void otherActionsTakeTheirTimeAtTheRunSpeed() {
        Skin skin = rm.getSkin();
        world.getRobot().setPosition(4, 3);
        world.getRobot().setOrientation(Robot.NORTH);
        // Speeds 1 and 4 check that each time is the constant or the animation length divided by
        // the speed, then rounded.
        for (double speed : new double[] {1, 4}) {
            monitor.setTimeDilatation(speed);
            assertEquals(Math.round(Monitor.SEE_TIME / speed), monitor.robotSeeLeft());
            assertEquals(Math.round(Monitor.SEE_TIME / speed), monitor.robotSeeRight());
            // The black paint mode makes both paint calls take the length of the paintBlack
            // animation.
            world.getRobot().setPaintMode(Robot.Paint.black);
            long paint = Math.round(skin.getAnimation("paintBlack").getTotalDuration() / speed);
            assertTrue(paint > 0);
            assertEquals(paint, monitor.robotPaint());
            assertEquals(paint, monitor.robotPaintOff());
            assertEquals(Math.round(skin.getAnimation("coinFlip").getTotalDuration() / speed), monitor.robotFlipCoin());
            assertEquals(Math.round(Monitor.GRIPPER_TIME / speed), monitor.robotGripperGet(world.gripperGet()));
            monitor.handlePickedItem();
            assertEquals(Math.round(Monitor.GRIPPER_TIME / speed), monitor.robotGripperPut(world.gripperPut()));
        }
    }

    @Test
    public void snapshotIsAnOpaqueImageOfTheViewThatSavesAsJpeg() throws Exception {
        BufferedImage shot = monitor.createSnapShot();
        // JPEG has no alpha channel, so the snapshot is plain RGB, ready for the JPEG save below.
        assertEquals(BufferedImage.TYPE_INT_RGB, shot.getType());
        assertEquals(20 * 32, shot.getWidth());
        File file = File.createTempFile("snapshot", ".jpg");
        file.deleteOnExit();
        rm.saveSnapShot(shot, file);
        assertTrue(file.length() > 0);

        // One zoomIn keeps the factor 20 and turns the 32 into 40.
        monitor.zoomIn();
        assertEquals(20 * 40, monitor.createSnapShot().getWidth());
    }

    @Test
    public void aPausedSpriteMovesOnAfterItsDelayedResume() {
        Sprite sprite = new Sprite(new Animation(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB)), 0, 0, 0, 1, 0, 0);
        sprite.moveX(10);
        sprite.pause();
        sprite.resume(100);
        // The first update of 60 falls inside the resume delay of 100, so x stays 0; after two
        // more updates the sprite has moved the whole 10.
        sprite.update(60);
        assertEquals(0, sprite.getX(), 1e-9);
        sprite.update(60);
        sprite.update(60);
        assertEquals(10, sprite.getX(), 1e-9);
    }
}

/*
 * Abstract Swing panel that defines what the rest of the program may ask of a world display: zoom
 * and overlay switches, the tile map shown, a time-dilatation factor, animated robot actions, run
 * control, per-tick updates and snapshots. It holds no state or code of its own, and every member
 * is abstract. A concrete subclass supplies the painting, the waits the action methods return and
 * the handling of added execution listeners.
 */
package robo.gui;

import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import robo.script.hook.ExecutionListener;
import robo.world.TileMap;
import robo.world.World;

public abstract class IMonitor extends JPanel {

	public abstract void zoomIn();

	public abstract void zoomOut();

    public abstract int virtualPixelsRendered();

    public abstract boolean isShowGrid();

	public abstract void setShowGrid(boolean showGrid);

	public abstract void setShowRadar(boolean showRadar);

	public abstract void setShowStats(boolean showStats);

    public abstract boolean isTrackRobot();

    public abstract void setTrackRobot(boolean trackRobot);

    public abstract TileMap getMap();

	public abstract void setMap(TileMap map);

	public abstract double getTimeDilatation();

	public abstract void setTimeDilatation(double timeDilatation);

	/**
	 * Robot actions return the milliseconds that the virtual machine waits for their animation.
	 */
	public abstract long moveRobotForward(int desiredAmount, int actualAmount);

    /**
     * A variant of the forward move that also takes a delay from the caller; the backward move has
     * no such overload.
     */
    public abstract long moveRobotForward(long delay, int desiredAmount, int actualAmount);

    public abstract long moveRobotBackward(int desiredAmount, int actualAmount);

	public abstract void resetCurrentPainting();

	public abstract long rotateRobotLeft(int deg);

	public abstract long rotateRobotRight(int deg);

    public abstract long robotSeeLeft();

    public abstract long robotSeeRight();

    public abstract long robotPaint();

    public abstract long robotPaintOff();

    public abstract long robotSwitchPaint();

    public abstract long robotFlipCoin();

    /**
     * Gripper actions receive the world's evaluation of the attempt, as World.GripperGetEval or
     * World.GripperPutEval, instead of a plain flag.
     */
    public abstract long robotGripperGet(World.GripperGetEval eval);

    public abstract long robotGripperPut(World.GripperPutEval eval);

    public abstract void handlePickedItem();

    abstract public void handleEatenItem();

    public abstract void toggleGrid();

	public abstract void toggleTrackRobot();

	public abstract boolean isAntiAliasing();

	public abstract void setAntiAliasing(boolean antiAliasing);

	public abstract void toggleAntiAliasing();

	public abstract void setSize();

    /**
     * Run control consists of start, start with a delay, pause, resume and stop; any rule on their
     * call order is left to the subclass.
     */
    public abstract void start();

	public abstract void start(long delay);

	public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    /**
     * Advances the view by deltaT milliseconds.
     */
    abstract public void update(long deltaT);

    abstract public BufferedImage createSnapShot();

	public abstract void addExecutionListener(ExecutionListener listener);

}

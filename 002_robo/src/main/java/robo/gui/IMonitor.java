package robo.gui;

import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import robo.script.hook.ExecutionListener;
import robo.world.TileMap;
import robo.world.World;

/**
 * Abstract panel that shows a TileMap and drives the robot on it. It covers zoom, display toggles,
 * playback control, snapshots and execution listeners.
 */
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
	 * Robot actions return a long. Its meaning and the units of repeats and timeout are defined by
	 * each subclass.
	 */
	public abstract long moveRobotForward(int repeats, int timeout);

    public abstract long moveRobotForward(long waitTicks, int repeats, int timeout);

    public abstract long moveRobotBackward(int repeats, int timeout);

	public abstract void resetCurrentPainting();

	public abstract long rotateRobotLeft(int repeats);

	public abstract long rotateRobotRight(int repeats);

    public abstract long robotSeeLeft();

    public abstract long robotSeeRight();

    public abstract long robotPaint();

    public abstract long robotPaintOff();

    public abstract long robotSwitchPaint();

    public abstract long robotFlipCoin();

    public abstract long robotGripperGet(World.GripperGetEval onItem);

    public abstract long robotGripperPut(World.GripperPutEval onItem);

    public abstract void handlePickedItem();

    abstract public void handleEatenItem();

    public abstract void toggleGrid();

	public abstract void toggleTrackRobot();

	public abstract boolean isAntiAliasing();

	public abstract void setAntiAliasing(boolean antiAliasing);

	public abstract void toggleAntiAliasing();

	/**
	 * This setSize takes no arguments. Each subclass decides the size itself.
	 */
	public abstract void setSize();

    public abstract void start();

	public abstract void start(long timeoutMs);

	public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    /**
     * update takes a single long. How it is interpreted is left to subclasses.
     */
    abstract public void update(long arg0);

    abstract public BufferedImage createSnapShot();

	public abstract void addExecutionListener(ExecutionListener listener);

}

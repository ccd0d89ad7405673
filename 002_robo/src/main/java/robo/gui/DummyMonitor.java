/*
 * Stands in for IMonitor when no display is wanted: every override ignores its arguments and
 * changes no state, and every query returns null, false, zero or 0.0, so callers can drive it with
 * no GUI.
 */
package robo.gui;

import java.awt.image.BufferedImage;

import robo.script.hook.ExecutionListener;
import robo.world.TileMap;
import robo.world.World;

/**
 * Dummy implementation of IMonitor to be used when no real GUI or robot is present.
 * All methods are empty implementations.
 */
public class DummyMonitor extends IMonitor {

	public DummyMonitor() {
	}

	@Override
	public BufferedImage createSnapShot() {
		// Callers that save or show the snapshot get null here and must handle that case.
		return null;
	}

	@Override
	public void addExecutionListener(ExecutionListener executionListener) {		
	}

	@Override
	public void zoomIn() {
	}

	@Override
	public void zoomOut() {
	}

	@Override
	public int virtualPixelsRendered() {
		return 0;
	}

	@Override
	public boolean isShowGrid() {
		return false;
	}

	/**
	 * Setters such as this one drop their value, so the matching getter keeps returning false
	 * afterwards.
	 */
	@Override
	public void setShowGrid(boolean b) {
	}

	@Override
	public void setShowRadar(boolean b) {
	}

	@Override
	public void setShowStats(boolean b) {
	}

	@Override
	public boolean isTrackRobot() {
		return false;
	}

	@Override
	public void setTrackRobot(boolean b) {
	}

	@Override
	public TileMap getMap() {
		// Still null after setMap, because setMap stores nothing.
		return null;
	}

	@Override
	public void setMap(TileMap map) {
	}

	@Override
	public double getTimeDilatation() {
		// Stays 0.0 whatever setTimeDilatation is given.
		return 0.0;
	}

	@Override
	public void setTimeDilatation(double timeDilatation) {
	}

	/**
	 * Robot actions from here through robotGripperPut all return 0 and perform no movement,
	 * rotation, painting or gripping.
	 */
	@Override
	public long moveRobotForward(int desiredAmount, int actualAmount) {
		return 0;
	}

	@Override
	public long moveRobotForward(long delay, int desiredAmount, int actualAmount) {
		return 0;
	}

	@Override
	public long moveRobotBackward(int desiredAmount, int actualAmount) {
		return 0;
	}

	@Override
	public void resetCurrentPainting() {
	}

	@Override
	public long rotateRobotLeft(int deg) {
		return 0;
	}

	@Override
	public long rotateRobotRight(int deg) {
		return 0;
	}

	@Override
	public long robotSeeLeft() {
		return 0;
	}

	@Override
	public long robotSeeRight() {
		return 0;
	}

	@Override
	public long robotPaint() {
		return 0;
	}

	@Override
	public long robotPaintOff() {
		return 0;
	}

	@Override
	public long robotSwitchPaint() {
		return 0;
	}

	@Override
	public long robotFlipCoin() {
		return 0;
	}

	/**
	 * The evaluation object is not consulted, so no get or put outcome is reported back through
	 * it.
	 */
	@Override
	public long robotGripperGet(World.GripperGetEval eval) {
		return 0;
	}

	@Override
	public long robotGripperPut(World.GripperPutEval eval) {
		return 0;
	}

	@Override
	public void handlePickedItem() {
	}

	@Override
	public void handleEatenItem() {
	}

	@Override
	public void toggleGrid() {
	}

	@Override
	public void toggleTrackRobot() {
	}

	@Override
	public boolean isAntiAliasing() {
		return false;
	}

	@Override
	public void setAntiAliasing(boolean antiAliasing) {
	}

	@Override
	public void toggleAntiAliasing() {
	}

	@Override
	public void setSize() {
	}

	/**
	 * The lifecycle methods start, pause, resume, stop and update hold no state, so they may be
	 * called in any order and any number of times.
	 */
	@Override
	public void start() {
	}

	@Override
	public void start(long delay) {}		

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void update(long deltaT) {
	}
}

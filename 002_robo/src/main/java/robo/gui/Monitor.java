package robo.gui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import robo.Controller;
import robo.script.hook.ExecutionListener;
import robo.world.Robot;
import robo.world.TileMap;
import robo.world.World;

/**
 * The map view. It draws the world's map with the skin and animates the robot. The virtual
 * machine changes the World first and then calls a robot method here, which animates from what
 * was shown to the new state and returns the real milliseconds that animation takes.
 * <p>
 * Animation times below are virtual milliseconds at time dilatation 1; a higher dilatation
 * (the run panel's speed) plays them faster. The robot sprite works in tile units.
 */
public class Monitor extends IMonitor {

	/** virtual ms to move one tile */
	static final long MOVE_TIME = 1000;
	/** virtual ms of a bump against an obstacle: a quarter tile forward and back */
	static final long BUMP_TIME = 500;
	/** virtual ms to turn 90 degrees */
	static final long ROTATE_TIME = 1000;
	/** virtual ms to look to a side and back */
	static final long SEE_TIME = 1000;
	/** virtual ms of a gripper action */
	static final long GRIPPER_TIME = 1000;

	private static final double ZOOM_STEP = 1.25;
	private static final double MIN_SCALE = 0.25;
	private static final double MAX_SCALE = 4;

	private final World world;
	private final Skin skin;
	private TileMap map;
	private Skin scaledSkin;
	private TileMap scaledMap;
	private double scale = 1;
	private int tileSize;

	private Sprite robotSprite;
	private Sprite headSprite;
	private Animation paintAnim;
	private boolean paintOff;
	private Animation coinAnim;
	/** the beacon being picked up or eaten, shown in front of the robot until it is handled */
	private Point pendingBeacon;
	/** tile where the current painted move began, or null */
	private double[] trailStart;
	private Color trailColor;

	private double timeDilatation = 1;
	private boolean paused;
	private long startDelay;

	private boolean showGrid;
	private boolean showRadar;
	private boolean showStats;
	private boolean trackRobot;
	private boolean antiAliasing = true;
	private int viewX, viewY;
	private double cloudOffset;

	private int pixelsRendered;
	private long frameTime;
	private double fps;

	private final ArrayList<ExecutionListener> executionListeners = new ArrayList<ExecutionListener>();

	public Monitor(World world, Skin skin) {
		this.world = world;
		this.skin = skin;
		Controller controller = Controller.getInstance();
		showGrid = controller.isShowGrid();
		showRadar = controller.isShowRadar();
		trackRobot = controller.isTrackRobot();
		setMap(world.getMap());
		start();
	}

	/**
	 * Rebuilds the scaled skin and map for the current scale.
	 */
	private void rescale() {
		scaledSkin = scale == 1 ? skin : skin.createScaledInstance(scale);
		scaledMap = map.createScaledMap(scaledSkin);
		tileSize = (int) Math.round(skin.getGridSize() * scale);
		setSize();
		revalidate();
		repaint();
	}

	@Override
	public void zoomIn() {
		zoom(Math.min(MAX_SCALE, scale * ZOOM_STEP));
	}

	@Override
	public void zoomOut() {
		zoom(Math.max(MIN_SCALE, scale / ZOOM_STEP));
	}

	private void zoom(double newScale) {
		scale = newScale;
		rescale();
	}

	@Override
	public int virtualPixelsRendered() {
		return pixelsRendered;
	}

	@Override
	public boolean isShowGrid() {
		return showGrid;
	}

	@Override
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
		repaint();
	}

	@Override
	public void setShowRadar(boolean showRadar) {
		this.showRadar = showRadar;
		repaint();
	}

	@Override
	public void setShowStats(boolean showStats) {
		this.showStats = showStats;
		repaint();
	}

	@Override
	public boolean isTrackRobot() {
		return trackRobot;
	}

	@Override
	public void setTrackRobot(boolean trackRobot) {
		this.trackRobot = trackRobot;
		repaint();
	}

	@Override
	public TileMap getMap() {
		return map;
	}

	@Override
	public void setMap(TileMap map) {
		this.map = map;
		rescale();
	}

	@Override
	public double getTimeDilatation() {
		return timeDilatation;
	}

	@Override
	public void setTimeDilatation(double timeDilatation) {
		this.timeDilatation = timeDilatation;
	}

	/** Real milliseconds that the given virtual time takes at the current speed. */
	private long real(double virtualMs) {
		return Math.round(virtualMs / timeDilatation);
	}

	@Override
	public long moveRobotForward(int desiredAmount, int actualAmount) {
		return moveRobotForward(0, desiredAmount, actualAmount);
	}

	/**
	 * Moves the robot sprite after the given delay (real ms) by the actual amount along the
	 * robot's heading; a negative amount moves backwards. If the actual amount falls short of
	 * the desired one, the robot bumps.
	 */
	@Override
	public long moveRobotForward(long delay, int desiredAmount, int actualAmount) {
		Robot robot = world.getRobot();
		int sign = Integer.signum(desiredAmount);
		int dx = 0, dy = 0;
		switch (robot.getOrientation()) {
			case Robot.NORTH: dy = -sign; break;
			case Robot.EAST: dx = sign; break;
			case Robot.SOUTH: dy = sign; break;
			default: dx = -sign; break;
		}
		int tiles = Math.abs(actualAmount);
		double bump = actualAmount != desiredAmount ? 0.25 : 0;
		long vDelay = Math.round(delay * timeDilatation);
		robotSprite.transform(vDelay, dx * (tiles + bump), dy * (tiles + bump), 0);
		long vTime = tiles * MOVE_TIME;
		if (bump > 0) {
			robotSprite.transform(vDelay + vTime + BUMP_TIME / 2, -dx * bump, -dy * bump, 0);
			vTime += BUMP_TIME;
		}
		if (tiles > 0 && robot.getPaintMode() != Robot.Paint.off) {
			trailStart = new double[] {robot.getX() - dx * tiles, robot.getY() - dy * tiles};
			trailColor = robot.getPaintMode() == Robot.Paint.white ? Color.white : Color.black;
		}
		return delay + real(vTime);
	}

	@Override
	public long moveRobotBackward(int desiredAmount, int actualAmount) {
		return moveRobotForward(0, -desiredAmount, -actualAmount);
	}

	@Override
	public void resetCurrentPainting() {
		trailStart = null;
	}

	@Override
	public long rotateRobotLeft(int deg) {
		return rotateRobotRight(-deg);
	}

	@Override
	public long rotateRobotRight(int deg) {
		robotSprite.rotate(deg);
		return real(Math.abs(deg) * ROTATE_TIME / 90.0);
	}

	@Override
	public long robotSeeLeft() {
		return see(-90);
	}

	@Override
	public long robotSeeRight() {
		return see(90);
	}

	private long see(int deg) {
		headSprite.rotate(deg);
		headSprite.transform(SEE_TIME / 2, 0, 0, -deg);
		return real(SEE_TIME);
	}

	/**
	 * Plays the paint animation of the robot's current paint colour.
	 */
	@Override
	public long robotPaint() {
		paintAnim = play(world.getRobot().getPaintMode() == Robot.Paint.white ? "paintWhite" : "paintBlack");
		paintOff = false;
		return real(paintAnim.getTotalDuration());
	}

	/**
	 * Plays the paint-off animation of the robot's current colour; called before the mode changes.
	 */
	@Override
	public long robotPaintOff() {
		paintAnim = play(world.getRobot().getPaintMode() == Robot.Paint.white ? "paintWhiteOff" : "paintBlackOff");
		paintOff = true;
		return real(paintAnim.getTotalDuration());
	}

	@Override
	public long robotSwitchPaint() {
		return robotPaint();
	}

	@Override
	public long robotFlipCoin() {
		coinAnim = play("coinFlip");
		return real(coinAnim.getTotalDuration());
	}

	private Animation play(String key) {
		Animation animation = new Animation(scaledSkin.getAnimation(key));
		animation.start();
		return animation;
	}

	@Override
	public long robotGripperGet(World.GripperGetEval eval) {
		if (eval == World.GripperGetEval.success) {
			pendingBeacon = world.getRobot().pointInFront();
		}
		return gripper("robotGripperOpen", "robotGripperClosed");
	}

	@Override
	public long robotGripperPut(World.GripperPutEval eval) {
		return gripper("robotGripperClosed", "robotGripperOpen");
	}

	private long gripper(String first, String second) {
		headSprite.setAnimation(scaledSkin.getAnimation(first));
		headSprite.setAnimation(GRIPPER_TIME / 2, scaledSkin.getAnimation(second));
		headSprite.setAnimation(GRIPPER_TIME, scaledSkin.getAnimation("robotHead"));
		return real(GRIPPER_TIME);
	}

	@Override
	public void handlePickedItem() {
		pendingBeacon = null;
	}

	@Override
	public void handleEatenItem() {
		pendingBeacon = null;
	}

	@Override
	public void toggleGrid() {
		setShowGrid(!showGrid);
	}

	@Override
	public void toggleTrackRobot() {
		setTrackRobot(!trackRobot);
	}

	@Override
	public boolean isAntiAliasing() {
		return antiAliasing;
	}

	@Override
	public void setAntiAliasing(boolean antiAliasing) {
		this.antiAliasing = antiAliasing;
		repaint();
	}

	@Override
	public void toggleAntiAliasing() {
		setAntiAliasing(!antiAliasing);
	}

	/**
	 * The preferred size is the whole map at the current scale.
	 */
	@Override
	public void setSize() {
		setPreferredSize(new Dimension(map.getWidth() * tileSize, map.getHeight() * tileSize));
	}

	@Override
	public void start() {
		start(0);
	}

	/**
	 * Resets the view to the world: the robot at its place and heading, pending animations and
	 * the trail dropped. The first animation is held for the given delay.
	 */
	@Override
	public void start(long delay) {
		Robot robot = world.getRobot();
		robotSprite = new Sprite(scaledSkin.getAnimation("robotBody"), robot.getX(), robot.getY(),
				robot.getOrientation(), 1.0 / MOVE_TIME, 1.0 / MOVE_TIME, 90.0 / ROTATE_TIME);
		headSprite = new Sprite(scaledSkin.getAnimation("robotHead"), 0, 0, 0, 0, 0, 180.0 / SEE_TIME);
		robotSprite.addOverSprite(headSprite);
		paintAnim = null;
		if (robot.getPaintMode() != null && robot.getPaintMode() != Robot.Paint.off) {
			robotPaint();
			paintAnim.update(paintAnim.getTotalDuration());
		}
		coinAnim = null;
		pendingBeacon = null;
		trailStart = null;
		startDelay = delay;
		repaint();
	}

	@Override
	public void pause() {
		paused = true;
	}

	@Override
	public void resume() {
		paused = false;
	}

	@Override
	public void stop() {
		robotSprite.stop();
		headSprite.stop();
		headSprite.setAnimation(scaledSkin.getAnimation("robotHead"));
	}

	/**
	 * Advances the robot, paint and coin animations by deltaT real ms at the current speed, and
	 * the scaled map's tile animations and the clouds by deltaT.
	 */
	@Override
	public void update(long deltaT) {
		long now = System.currentTimeMillis();
		if (frameTime > 0 && now > frameTime) {
			fps = 0.9 * fps + 0.1 * 1000.0 / (now - frameTime);
		}
		frameTime = now;
		scaledMap.update(deltaT);
		cloudOffset += deltaT * 0.01;
		if (startDelay > 0) {
			startDelay -= deltaT;
			return;
		}
		if (paused) {
			return;
		}
		long vDeltaT = Math.round(deltaT * timeDilatation);
		robotSprite.update(vDeltaT);
		if (paintAnim != null) {
			paintAnim.update(vDeltaT);
			if (paintOff && paintAnim.isStopped()) {
				paintAnim = null;
			}
		}
		if (coinAnim != null) {
			coinAnim.update(vDeltaT);
			if (coinAnim.isStopped()) {
				coinAnim = null;
			}
		}
	}

	/**
	 * Returns the view as an opaque image, which can be written as JPEG.
	 */
	@Override
	public BufferedImage createSnapShot() {
		int w = getWidth() > 0 ? getWidth() : getPreferredSize().width;
		int h = getHeight() > 0 ? getHeight() : getPreferredSize().height;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		paintView(g, w, h);
		g.dispose();
		return image;
	}

	/**
	 * Listeners are kept here; the virtual machine fires the execution events.
	 */
	@Override
	public void addExecutionListener(ExecutionListener listener) {
		executionListeners.add(listener);
	}

	@Override
	protected void paintComponent(Graphics g) {
		paintView((Graphics2D) g, getWidth(), getHeight());
	}

	private void paintView(Graphics2D g, int w, int h) {
		pixelsRendered = 0;
		if (antiAliasing) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}
		int ts = tileSize;
		int mapW = map.getWidth() * ts, mapH = map.getHeight() * ts;
		double rx = robotSprite.getX() * ts + ts / 2.0, ry = robotSprite.getY() * ts + ts / 2.0;
		viewX = view(trackRobot ? (int) rx - w / 2 : viewX, w, mapW);
		viewY = view(trackRobot ? (int) ry - h / 2 : viewY, h, mapH);
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);
		AffineTransform base = g.getTransform();
		Shape clip = g.getClip();
		g.translate(-viewX, -viewY);
		g.clipRect(0, 0, mapW, mapH);

		Image bg = scaledMap.getBackground();
		if (bg != null && bg.getWidth(null) > 0) {
			for (int x = 0; x < mapW; x += bg.getWidth(null)) {
				for (int y = 0; y < mapH; y += bg.getHeight(null)) {
					draw(g, bg, x, y);
				}
			}
		}
		int x0 = Math.max(0, viewX / ts - 5), y0 = Math.max(0, viewY / ts - 5);
		int x1 = Math.min(map.getWidth(), (viewX + w) / ts + 1), y1 = Math.min(map.getHeight(), (viewY + h) / ts + 1);
		drawLayer(g, scaledMap.getUnderTiles(), x0, y0, x1, y1);
		drawExtras(g, 0);
		for (TileMap.Stroke s : map.getStrokes()) {
			String colour = s.getPaint() == Robot.Paint.white ? "White" : "Black";
			int sx = s.getX() * ts, sy = s.getY() * ts;
			if (s.getType() == TileMap.Stroke.Type.right) {
				draw(g, scaledSkin.getImage("stroke" + colour + "Right"), sx + ts / 2, sy);
			} else if (s.getType() == TileMap.Stroke.Type.down) {
				draw(g, scaledSkin.getImage("stroke" + colour + "Down"), sx, sy + ts / 2);
			} else {
				draw(g, scaledSkin.getImage("stroke" + colour + "Dot"), sx, sy);
			}
		}
		if (trailStart != null) {
			g.setColor(trailColor);
			g.setStroke(new BasicStroke(Math.max(1, ts / 6f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.drawLine((int) (trailStart[0] * ts + ts / 2.0), (int) (trailStart[1] * ts + ts / 2.0), (int) rx, (int) ry);
		}
		drawLayer(g, scaledMap.getObstacleTiles(), x0, y0, x1, y1);
		drawExtras(g, 1);
		Image beacon = scaledSkin.getImage("beacon");
		for (TileMap.Beacon b : map.getBeacons()) {
			draw(g, beacon, b.getX() * ts, b.getY() * ts);
		}
		if (pendingBeacon != null) {
			draw(g, beacon, pendingBeacon.x * ts, pendingBeacon.y * ts);
		}
		drawRobot(g, rx, ry, beacon);
		drawLayer(g, scaledMap.getOverTiles(), x0, y0, x1, y1);
		drawExtras(g, 2);
		Image clouds = scaledSkin.getImage("clouds");
		if (clouds != null && clouds.getWidth(null) > 0) {
			int cw = clouds.getWidth(null), ch = clouds.getHeight(null);
			for (int x = (int) (cloudOffset % cw) - cw; x < mapW; x += cw) {
				for (int y = 0; y < mapH; y += ch) {
					draw(g, clouds, x, y);
				}
			}
		}
		if (showGrid) {
			g.setStroke(new BasicStroke(1));
			g.setColor(new Color(0, 0, 0, 40));
			for (int x = 0; x <= mapW; x += ts) {
				g.drawLine(x, 0, x, mapH);
			}
			for (int y = 0; y <= mapH; y += ts) {
				g.drawLine(0, y, mapW, y);
			}
		}
		g.setTransform(base);
		g.setClip(clip);
		if (showRadar) {
			drawRadar(g, w, h, rx, ry);
		}
		if (showStats) {
			g.setColor(Color.black);
			g.drawString(String.format("%.0f fps, %d pixels, zoom %.2f", fps, pixelsRendered, scale), 6, 16);
		}
	}

	/** Clamps a view offset so the map fills the view, or centres a map smaller than the view. */
	private static int view(int offset, int size, int mapSize) {
		return mapSize <= size ? (mapSize - size) / 2 : Math.max(0, Math.min(mapSize - size, offset));
	}

	private void draw(Graphics2D g, Image image, int x, int y) {
		if (image != null) {
			g.drawImage(image, x, y, null);
			pixelsRendered += image.getWidth(null) * image.getHeight(null);
		}
	}

	private void drawCentered(Graphics2D g, Image image, double cx, double cy) {
		if (image != null) {
			draw(g, image, (int) (cx - image.getWidth(null) / 2.0), (int) (cy - image.getHeight(null) / 2.0));
		}
	}

	private void drawLayer(Graphics2D g, Animation[][][] layer, int x0, int y0, int x1, int y1) {
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if (layer[x][y] != null) {
					for (Animation a : layer[x][y]) {
						draw(g, a.getImage(), x * tileSize, y * tileSize);
					}
				}
			}
		}
	}

	/** Draws the extra tiles of a level: 0 under, 1 obstacle, 2 over. */
	private void drawExtras(Graphics2D g, int level) {
		for (TileMap.ExtraTile et : map.getExtras()) {
			String key = scaledSkin.findKey(et.getName() + level);
			if (key != null) {
				draw(g, scaledSkin.getImage(key), et.getX() * tileSize, et.getY() * tileSize);
			}
		}
	}

	/**
	 * Draws the robot centred at (rx, ry): shadow, body, paint, head or gripper, and the beacon it
	 * carries, all turned with the sprite.
	 */
	private void drawRobot(Graphics2D g, double rx, double ry, Image beacon) {
		drawCentered(g, scaledSkin.getImage("robotShadow"), rx + tileSize / 10.0, ry + tileSize / 10.0);
		AffineTransform t = g.getTransform();
		g.rotate(Math.toRadians(robotSprite.getTheta()), rx, ry);
		drawCentered(g, robotSprite.getImage(), rx, ry);
		if (paintAnim != null) {
			drawCentered(g, paintAnim.getImage(), rx, ry);
		}
		g.rotate(Math.toRadians(headSprite.getTheta()), rx, ry);
		drawCentered(g, headSprite.getImage(), rx, ry);
		g.rotate(-Math.toRadians(headSprite.getTheta()), rx, ry);
		if (world.getRobot().hasBeacon() && pendingBeacon == null && beacon != null) {
			int bw = beacon.getWidth(null) / 2, bh = beacon.getHeight(null) / 2;
			g.drawImage(beacon, (int) rx - bw / 2, (int) (ry - tileSize / 2.0) - bh / 2, bw, bh, null);
		}
		g.setTransform(t);
		if (coinAnim != null) {
			drawCentered(g, coinAnim.getImage(), rx, ry - tileSize / 2.0);
		}
	}

	/** Draws a small overview of the map in the top right corner, with the robot and the view. */
	private void drawRadar(Graphics2D g, int w, int h, double rx, double ry) {
		int mw = map.getWidth(), mh = map.getHeight();
		int c = Math.max(1, Math.min(4, 120 / Math.max(mw, mh)));
		int ox = w - mw * c - 8, oy = 8;
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
		g.setColor(Color.darkGray);
		g.fillRect(ox, oy, mw * c, mh * c);
		Robot.Paint[][] painted = map.getPainted();
		for (int x = 0; x < mw; x++) {
			for (int y = 0; y < mh; y++) {
				Color colour = map.containsBeacon(x, y) ? Color.orange
						: !map.isClear(x, y) ? Color.lightGray
						: painted[x][y] == Robot.Paint.white ? Color.white
						: painted[x][y] == Robot.Paint.black ? Color.black : null;
				if (colour != null) {
					g.setColor(colour);
					g.fillRect(ox + x * c, oy + y * c, c, c);
				}
			}
		}
		g.setComposite(AlphaComposite.SrcOver);
		g.setColor(Color.red);
		g.fillRect(ox + (int) (rx / tileSize * c - c / 2.0) - 1, oy + (int) (ry / tileSize * c - c / 2.0) - 1, c + 2, c + 2);
		g.setColor(Color.white);
		int vx = Math.max(0, viewX), vy = Math.max(0, viewY);
		int vw = Math.min(mw * tileSize, viewX + w) - vx, vh = Math.min(mh * tileSize, viewY + h) - vy;
		g.drawRect(ox + vx * c / tileSize, oy + vy * c / tileSize, vw * c / tileSize, vh * c / tileSize);
	}
}

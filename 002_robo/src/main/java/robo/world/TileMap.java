/*
 * Keeps a tile grid in three animation layers with a key character per cell, robot paint, beacons,
 * extra tiles and the robot start cell. Painting goes through paint or updateStroke, which append
 * to the stroke buffer and mirror the result into the painted grid. The isPainted queries read
 * that grid inside it and scan the stroke history outside it. Beacons and setObstacle write
 * obstacle cells, which isClear and toString read. createRestorePoint must run before restore,
 * which copies its snapshot back. The map writes .def text and converts to and from RoboMap and
 * JSON, loading through the controller's resource manager.
 */
package robo.world;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import robo.ApplicationInfo;
import robo.Controller;
import robo.gui.Animation;
import robo.gui.Skin;
import robo.server.RoboMap;
import robo.util.collection.ArraysUtil;
import robo.util.collection.RingBuffer;

/**
 * The <code>TileMap</code> class is
 * responsible for managing the map in the simulator.
 * It is responsible for updating and querying the map contents.
 * It also contains the initial script.
 */
public class TileMap implements JsonSerializer<TileMap>, JsonDeserializer<TileMap> {
	private int width;						// width of map in tiles
	private int height;						// height of map in tiles
	private Image background;			// image used as background of map
	/**
	 * Each layer is indexed [x][y], and each cell holds an array of animations; isClear treats an
	 * empty or null obstacle cell as clear.
	 */
	private Animation[][][] underTiles; 	// under layer
	private Animation[][][] obstacleTiles;	// obstacle layer
	private Animation[][][] overTiles;		// over layer
	/**
	 * Key characters indexed [x][y]. createScaledMap puts '@' cells in the under layer and every
	 * other key in the obstacle layer.
	 */
	private char[][] imageKeys;

	/**
	 * Strokes in painting order, oldest first. Cells outside the painted grid are answered by
	 * scanning this buffer from its newest end. Its capacity is given as MAX_STROKES.
	 */
	private final RingBuffer<Stroke> strokes;
	/**
	 * Last paint per cell, for quick lookup. Only cells with x below width-1 and y below height-1
	 * are written, so a right or down stroke can also set x+1 or y+1 without leaving the array.
	 */
	private Robot.Paint[][] painted;
	private ArrayList<Beacon> beacons;
	private ArrayList<ExtraTile> extras;
	/**
	 * One shared instance marks beacon cells. addBeacon and putDownBeacon store it as a cell's
	 * only obstacle entry, and pickUpBeacon sets that cell to null.
	 */
	private final Animation dummyAnimation = new Animation(); // used for obstacles
	
	/**
	 * Animations that need time to advance. The three add methods collect copies whose
	 * isRealAnimation is true, and update drives them.
	 */
	private ArrayList<Animation> realAnimations;
	private int robotStartX = 3;
	private int robotStartY = 3;
	/**
	 * Snapshot made by createRestorePoint and read by restore; it stays null until the first
	 * snapshot.
	 */
	private TileMap resetMap;
	private int MAX_STROKES = 5000;
	private String initialScript;
	

	/**
	 * Leaves layers, lists and the stroke buffer unset. serialize and deserialize read only their
	 * arguments, so they do not depend on this instance's fields.
	 */
	public TileMap(){
		strokes = null;
	}
	
	/**
	 * Creates an empty map with given width and height in tiles
	 * and the given tile characters.
	 */
	public TileMap(int width, int height,char[][] imageKeys) {
		this.width = width;
		this.height = height;
		// Each cell starts as a zero-length array rather than null, so isClear reports every cell
		// clear until a tile is added.
		underTiles = new Animation[width][height][0];
		obstacleTiles = new Animation[width][height][0];
		overTiles = new Animation[width][height][0];

		//convert all null to spaces
		this.imageKeys = imageKeys;
		for(int i = 0; i < imageKeys.length; ++i){
			char[] cols = imageKeys[i];
			for(int j = 0; j < cols.length; ++j){
				char c = cols[j];
				if(c == 0){
					imageKeys[i][j] = ' ';
				}
			}
		}

		strokes = new RingBuffer<Stroke>(MAX_STROKES);
		painted = new Robot.Paint[width][height];
		beacons = new ArrayList<Beacon>();
		extras = new ArrayList<ExtraTile>();
		realAnimations = new ArrayList<Animation>();
	}

	/**
	 * Layer cells are copied by reference per cell, and the key array itself is shared through
	 * this(). Strokes, beacons and extras get new element objects. The animation list is a new
	 * list holding the same animations. Background and initial script are not copied.
	 */
	public TileMap(TileMap tm) {
		this(tm.width,tm.height,tm.imageKeys);
		
		for(int y = 0; y < height; ++y){
			for(int x = 0; x < width; ++x){
				painted[x][y] = tm.painted[x][y];
			}
		}
		
		for(int y = 0; y < height; ++y){
			for(int x = 0; x < width; ++x){
				underTiles[x][y] = tm.underTiles[x][y];
			}
		}
		
		for(int y = 0; y < height; ++y){
			for(int x = 0; x < width; ++x){
				obstacleTiles[x][y] = tm.obstacleTiles[x][y];
			}
		}
		
		for(int y = 0; y < height; ++y){
			for(int x = 0; x < width; ++x){
				overTiles[x][y] = tm.overTiles[x][y];
			}
		}
		
		for(int y = 0; y < height; ++y){
			for(int x = 0; x < width; ++x){
				imageKeys[x][y] = tm.imageKeys[x][y];
			}
		}
		
		for(Stroke s : tm.strokes){
			strokes.add(new Stroke(s));
		}
		
		for(Beacon b : tm.beacons){
			beacons.add(new Beacon(b));
		}
		
		for(ExtraTile et : tm.extras){
			extras.add(new ExtraTile(et));
		}

		realAnimations = new ArrayList(tm.realAnimations);
		robotStartX = tm.robotStartX;
		robotStartY = tm.robotStartY;
	}

	/**
	 * Both dimensions come from the obstacle layer. getHeight reads column 0, so it needs a width
	 * of at least one.
	 */
	public int getWidth() {
		return obstacleTiles.length;
	}

	public int getHeight() {
		return obstacleTiles[0].length;
	}
	
	/**
	 * Tests if coordinates are within the dense rectangle of the map.
	 * @return true if within the dense rectangle of the map, false otherwise
	 */
	private boolean inDenseArea(int x, int y){
		return 0 <= x && x < width && 0 <= y && y < height;
	}
	
	public void setRobotStartPosition(int x,int y){
		robotStartX=x;
		robotStartY=y;
	}
	
	public ArrayList<ExtraTile> getExtras(){
		return extras;
	}
	
	public Animation[][][] getObstacleTiles(){
		return obstacleTiles;
	}
	
	public Animation[][][] getUnderTiles(){
		return underTiles;
	}
	
	public Animation[][][] getOverTiles(){
		return overTiles;
	}

	public ArrayList<Beacon> getBeacons(){
		return beacons;
	}
	
	/**
	 * Makes a display map of the same size and keys. Each stroke is replayed through updateStroke,
	 * which rebuilds the painted grid. Beacons and the start cell are copied, and the layers are
	 * filled with animations from the skin. Beacons copied here get no obstacle marker.
	 */
	public TileMap createScaledMap(Skin skin){
		TileMap scaledMap = new TileMap(this.width,this.height,this.imageKeys);
		for(Stroke s : strokes){
			scaledMap.updateStroke(s);
		}
		for(Beacon b : this.beacons){
			scaledMap.beacons.add(new Beacon(b));
		}
		scaledMap.robotStartX=this.robotStartX;
		scaledMap.robotStartY=this.robotStartY;

		scaledMap.background = skin.getImage("background");

		char c;
		for(int y = 0; y < height; ++y){
			for(int x = 0; x < width; ++x){
				c=imageKeys[x][y];
				// A null animation from the skin adds nothing, because the add methods skip null.
				if(c == '@'){
					scaledMap.addUnderTile(x, y, skin.getAnimation(c));
				}
				else{
					scaledMap.addObstacleTile(x, y, skin.getAnimation(c));
				}
			}
		}

		return scaledMap;
	}
	
	/**
	 * Linear search that returns the first beacon at the cell, or null.
	 */
	public Beacon getBeacon(int x, int y){
		for(Beacon b : beacons){ 			
			if(b.getX()==x && b.getY()==y){
				return b;
			}
		}
		return null;
	}
	
	public int getBeaconIndex(int x,int y){
		for(int i=0; i < beacons.size(); ++i){
			Beacon b = beacons.get(i);
			if(b.getX()==x && b.getY()==y){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * The index must be valid. The beacon stays in the list at -1000,-1000, which fails
	 * inDenseArea and matches no cell from 0 up to the map size.
	 */
	public void pickUpBeacon(int index){
		Beacon b = beacons.get(index);
		if(inDenseArea(b.x,b.y)){ 		
			obstacleTiles[b.x][b.y] = null;
		}
		b.x = b.y = -1000;
	}
	
	/**
	 * Outside the dense area, only the coordinates change.
	 */
	public void putDownBeacon(int i, int x,int y){
		Beacon b = beacons.get(i);
		b.setX(x);
		b.setY(y);
		if(inDenseArea(x,y)){
			obstacleTiles[x][y] = new Animation[]{dummyAnimation};
		}
	}
	
	/**
	 * Removes the beacon from the list only; any obstacle marker it placed stays in its cell.
	 */
	public void removeBeacon(int index){
		beacons.remove(index);
	}
	
	public void setBeacons(ArrayList<Beacon> beacons){
		this.beacons = beacons;
	}
	
	public Robot.Paint[][] getPainted(){
		return painted;
	}
	
	public void setPainted(Robot.Paint[][] painted){
		this.painted = painted;
	}
	
	public ArrayList<Animation> getRealAnimations(){
		return realAnimations;
	}

	/**
	 * Returns the list of tile animation objects at the specified location in the map.
	 * @param x horizontal position in tile coordinates
	 * @param y vertical position in tile coordinates
	 * @return the list of animation objects at x,y
	 */
	public Animation[] getTileAnimations(int x,int y){
		if(!inDenseArea(x,y)){ // handle case where point is not in dense region of map
			return null;
		} else {
			return obstacleTiles[x][y];
		}
	}
	
	/**
	 * Outside the map, this reports a space, the same key a zero character becomes at
	 * construction.
	 */
	public char getTileChar(int x,int y){
		if(!inDenseArea(x,y)){
			return ' ';
		} else {
			return imageKeys[x][y];
		}
	}
	
	public int getRobotStartX(){
		return robotStartX;
	}
	
	public int getRobotStartY(){
		return robotStartY;
	}
	
	public String getInitialScript(){
		return initialScript;
	}
	
	public void setInitialScript(String initialScript){
		this.initialScript=initialScript;
	}

	/**
	 * Creates copy of map in its current state
	 */
	public void createRestorePoint(){
		// Replaces any earlier snapshot.
		resetMap = new TileMap(this);
	}

	/**
	 * Restores paint strokes and tiles to last 
	 * save point created by createRestorePoint.
	 */
	public void restore(){

		// Only paint, obstacles, strokes, beacons, animations and the start cell are restored;
		// under tiles, over tiles and extras are left as they are.
		for(int y = 0; y < height; ++y){
			for(int x = 0; x < width; ++x){
				painted[x][y] = resetMap.painted[x][y];
			}
		}
		
		for(int y = 0; y < height; ++y){
			for(int x = 0; x < width; ++x){
				obstacleTiles[x][y] = resetMap.obstacleTiles[x][y];
			}
		}
		
		// Strokes and beacons are rebuilt from fresh copies, so later changes here leave the
		// snapshot intact and restore can run again.
		strokes.clear();
		for(Stroke s : resetMap.strokes){
			strokes.add(new Stroke(s));
		}
		beacons.clear();
		for(Beacon b : resetMap.beacons){
			beacons.add(new Beacon(b));
		}
		
		realAnimations = new ArrayList(resetMap.realAnimations);
		robotStartX = resetMap.robotStartX;
		robotStartY = resetMap.robotStartY;
	}

	public Image getBackground() {
		return background;
	}
	
	public void setBackground(Image background){
		this.background = background;
	}

	/**
	 * Marks the specified tile as a place with 'no tile'.
	 * This is represented by putting in some tile that is
	 * transparent.
	 */
	public void setObstacle(int x, int y) {
		// Only a clear cell gets the transparent marker; a cell holding tiles or a beacon marker
		// is left as is. x and y must lie inside the map, since a clear cell is written straight
		// into the array.
		if(isClear(x, y)){
			// put an obstacle of transparent animation
			obstacleTiles[x][y] = new Animation[]{new Animation()};
		}
	}

	/**
	 * Adds a tile to the specified location.
	 */
	public void addObstacleTile(int x, int y, Animation tile) {
		if (tile != null) {
			// The tile is appended after any already in the cell. The copy is what update
			// advances.
			Animation newTile = new Animation(tile); // copies tile
			obstacleTiles[x][y] = ArraysUtil.append(obstacleTiles[x][y],newTile);
			if (newTile.isRealAnimation()){
				realAnimations.add(newTile);
			}
		}
	}
	
	/**
	 * Adds an under tile to the specified location.
	 */
	public void addUnderTile(int x, int y, Animation tile){
		if(tile != null){
			Animation newTile = new Animation(tile);
			underTiles[x][y] = ArraysUtil.append(underTiles[x][y],newTile);
			if(newTile.isRealAnimation()){
				realAnimations.add(newTile);
			}
		}
	}
	
	public void addOverTile(int x, int y, Animation tile) {
		if (tile != null) {
			Animation newTile = new Animation(tile); // copies tile
			overTiles[x][y] = ArraysUtil.append(overTiles[x][y],newTile);
			if (newTile.isRealAnimation()){
				realAnimations.add(newTile);
			}
		}
	}

	/**
	 * Determines if paint can be applied at a given location
	 * @return true if paint can be applied at location
	 */
	public boolean isClear(int x, int y){
		// Inside the map, only the obstacle layer counts, so under and over tiles never block.
		// Outside it, a cell is blocked only by a beacon.
		if(inDenseArea(x,y)){
			Animation[] animations =  getTileAnimations(x, y);
			return (animations == null || animations.length == 0);
		} else {
			return !containsBeacon(x,y);
		}
	}

	/**
	 * Gives callers iteration over the buffer without handing out the buffer field.
	 */
	public Iterable<Stroke> getStrokes(){
		return new Iterable<Stroke>(){
			public Iterator<Stroke> iterator(){
				return strokes.iterator();
			}
		};
	}
	
	/**
	 * A new painted grid replaces the old one, so an array obtained earlier from getPainted keeps
	 * the old marks.
	 */
	public void resetStrokes(){
		strokes.clear();
		painted = new Robot.Paint[width][height];
	}

	/**
	 * Determines if a given location is painted at all.
	 * @return true if painted
	 */
	public boolean isPainted(int x, int y){
		return isPaintedWhite(x,y) || isPaintedBlack(x,y);
	}

    /**
     * Any paint other than white is tested as black.
     */
    public boolean isPainted(int x,int y,Robot.Paint p){
    	return (p==Robot.Paint.white) ? isPaintedWhite(x,y) : isPaintedBlack(x,y);
    }
	
	/**
	 * Does the specified location contain a beacon?
	 * @return true if beacon is at specified location
	 */
	public boolean containsBeacon(int x, int y){
		// Matches by coordinates through Beacon.equals, so a picked-up beacon at -1000 is not
		// found at a real cell.
		return beacons.contains(new Beacon(x,y));
	}
	
	/**
	 * Determines if a given location is painted white.
	 * @return true if painted white
	 */
	public boolean isPaintedWhite(int x, int y){
		
		// The quick grid covers x from 0 to width-2 and y from 0 to height-2. For width 10, x 9
		// falls outside and is answered from the stroke history.
		if (0<=x && x<width-1 && 0<=y && y<height-1){
			return painted[x][y] == Robot.Paint.white;
		} else {
			Stroke s;
			// The newest stroke touching the cell decides. For example, a white dot at (9,3)
			// followed by a black right stroke at (8,3): scanning back, the black stroke covers x
			// 8 and 9 first, so the answer is false. An empty history gives false.
			for(int j = strokes.size()-1; j >= 0; --j){
				s = strokes.get(j);
				if(s.type == Stroke.Type.dot && s.paint == Robot.Paint.black && s.x==x && s.y==y){
					return false;
				} else if(s.type == Stroke.Type.down && s.paint == Robot.Paint.black && s.x==x && (s.y+1==y || s.y==y)){	
					return false;
				} else if(s.type == Stroke.Type.right && s.paint == Robot.Paint.black && (s.x+1==x || s.x==x) && s.y==y){ 
					return false;
				} else if(s.type == Stroke.Type.dot && s.paint == Robot.Paint.white && s.x==x && s.y==y){						
					return true;
				} else if(s.type == Stroke.Type.down && s.paint == Robot.Paint.white && s.x==x && (s.y+1==y || s.y==y)){ 
					return true;
				} else if(s.type == Stroke.Type.right && s.paint == Robot.Paint.white && (s.x+1==x || s.x==x) && s.y==y){ 
					return true;
				}
				// else we just continue search
			}
			return false;
		}
	}

	/**
	 * Determines if a given location is painted black.
	 * @return true or false
	 */
	public boolean isPaintedBlack(int x, int y){
		// inside the quick-access array
		if (0<=x && x<width-1 && 0<=y && y<height-1){
			return painted[x][y] == Robot.Paint.black;
		}

		// outside: search the strokes from newest to oldest
		Stroke s;
		// Mirrors isPaintedWhite: the newest white touch returns false and the newest black touch
		// returns true.
		for(int j = strokes.size()-1; j >= 0; --j){
			s = strokes.get(j);
			if(s.type == Stroke.Type.dot && s.paint == Robot.Paint.white && s.x==x && s.y==y){
				return false;
			} else if(s.type == Stroke.Type.down && s.paint == Robot.Paint.white && s.x==x && (s.y+1==y || s.y==y)){	
				return false;
			} else if(s.type == Stroke.Type.right && s.paint == Robot.Paint.white && (s.x+1==x || s.x==x) && s.y==y){ 
				return false;
			} else if(s.type == Stroke.Type.dot && s.paint == Robot.Paint.black && s.x==x && s.y==y){						
				return true;
			} else if(s.type == Stroke.Type.down && s.paint == Robot.Paint.black && s.x==x && (s.y+1==y || s.y==y)){ 
				return true;
			} else if(s.type == Stroke.Type.right && s.paint == Robot.Paint.black && (s.x+1==x || s.x==x) && s.y==y){ 
				return true;
			}
			// else we continue loop		
		}
		return false;
	}

	/**
	 * A second beacon at the same cell is still added. A cell in the dense area gets the shared
	 * marker, replacing whatever obstacle animations were there.
	 */
	public void addBeacon(int x, int y){
		beacons.add(new Beacon(x, y));
		if(inDenseArea(x,y)){
			obstacleTiles[x][y] = new Animation[]{dummyAnimation};
		}
	}

	public void addExtraTile(ExtraTile et){
		extras.add(et);
	}

	/**
	 * Updates the tile map with new paint strokes.
	 */
	public void paint(int x1, int y1, int x2, int y2, Robot.Paint p){
		// The horizontal difference wins: if x and y both differ, only row y1 is painted. Each
		// right stroke covers xi and xi+1, so paint(2,5,5,5) adds right strokes at 2, 3 and 4,
		// covering columns 2 to 5. Reversed endpoints give the same strokes, and equal endpoints
		// give one dot.
		if(x2 - x1 > 0){
			for(int xi = x1; xi < x2; ++xi){
				updateStroke(xi, y1, Stroke.Type.right, p);
			}
		} else if(x2 - x1 < 0){
			for(int xi = x2; xi < x1; ++xi){
				updateStroke(xi, y1, Stroke.Type.right, p);
			}
		} else if(y2 - y1 > 0){
			for(int yi = y1; yi < y2; ++yi){
				updateStroke(x1, yi, Stroke.Type.down, p);
			}
		} else if(y2 - y1 < 0){
			for(int yi = y2; yi < y1; ++yi){
				updateStroke(x1, yi, Stroke.Type.down, p);
			}
		} else {
			updateStroke(x1, y1, Stroke.Type.dot, p);
		}
	}

	/**
	 * Paints a single dot at the given location.
	 */
	public void paint(int x, int y, Robot.Paint p){
		updateStroke(x, y, Stroke.Type.dot, p);
	}

	public void updateStroke(Stroke stroke){
		updateStroke(stroke.x,stroke.y,stroke.type,stroke.paint);
	}

	/**
	 * updates stroke at given location, both in list of 
	 * strokes and its quick access array.
	 */
	public void updateStroke(int x, int y, Stroke.Type t, Robot.Paint p){
		// The append runs while holding the buffer's monitor; the grid write below runs outside
		// it.
		synchronized(strokes){
			strokes.add(new Stroke(x, y, t,p));	
		}
		
		// The bound uses painted's own length, so after setPainted the grid's size decides. With
		// length 10, a right stroke at x 8 writes cells 8 and 9, while one at x 9 is kept only in
		// the stroke list.
		if (0<=x && x<painted.length-1 && 0<=y && y<painted[0].length-1){
			if(t == Stroke.Type.dot){
				painted[x][y] = p;
			} else if(t == Stroke.Type.down){
				painted[x][y+1] = p;
				painted[x][y] = p;
			} else if(t == Stroke.Type.right){
				painted[x+1][y] = p;
				painted[x][y] = p;
			}
		}
	}

	/**
	 * '.', '|' and '-' select the type, and 'b' and 'w' select the paint. Any other character on
	 * either side drops the stroke without error.
	 */
	public void updateStroke(int x, int y, char type,char paint){
		Stroke.Type t = null;
		switch(type){
			case '.':
				t = Stroke.Type.dot;
				break;
			case '|':
				t = Stroke.Type.down;
				break;
			case '-':
				t = Stroke.Type.right;
				break;
		}
		
		Robot.Paint p = null;
		switch(paint){
			case 'b':
				p = Robot.Paint.black;
				break;
			case 'w':
				p = Robot.Paint.white;
				break;
		}
		
		if(t != null && p != null){
			updateStroke(x,y,t,p);
		}
	}
	
	/**
	 * Updates tile animations for map.
	 */
	public synchronized void update(long deltaT) {
		// Advances each collected animation by deltaT while holding the map's own lock.
		for(Animation ani : realAnimations) {
			ani.update(deltaT);
		}
	}
	
	@Override
	public String toString(){
		return toString(true, true, true, true);
	}
	
	/**
	 * Draws one character per cell with y as rows. Priority runs beacon '*', blocked '#', white
	 * 'w', black 'b', then space, and each test is enabled by its flag. A beacon inside the map
	 * also blocks, so turning off beacons shows it as '#'.
	 */
	public String toString(boolean white, boolean black, boolean beacons, boolean wall){
		StringBuilder sb = new StringBuilder();
		for(int y = 0; y < getHeight(); ++y){
			for(int x = 0; x < getWidth(); ++x){
				if(beacons && containsBeacon(x, y)){
					sb.append('*');
				} else if(wall && !isClear(x, y)){
					sb.append('#');
				} else if(white && isPaintedWhite(x, y)){
					sb.append('w');
				} else if(black && isPaintedBlack(x, y)){
					sb.append('b');
				} else {
					sb.append(' ');
				}
			}
			sb.append('\n');
		}
		return sb.toString();
	}
	
	/**
	 * Produces the .def map file representation of the map.
	 */
	public String toMapString(){
		StringBuilder sb = new StringBuilder();
		
		// Header comment lines come first, then the extras as name@x,y, the strokes as
		// (color,type,x,y) and the key grid transposed so each text line is one y row.
		sb.append("# map : def\n");
		sb.append("# RoboMind Map Definition\n");
		sb.append("# Generated with RoboMind ").append(ApplicationInfo.VERSION_LONG).append("\n");
		sb.append("# ").append(ApplicationInfo.COPYRIGHT).append("\n");
		sb.append("# ").append("http://www.mapsite.example").append("\n");
		sb.append('\n');
		
		sb.append("extra:\n");
		for(TileMap.ExtraTile extra : extras){
			sb.append(extra.getName());
			sb.append('@');
			sb.append(extra.x).append(',').append(extra.y);
			sb.append('\n');
		}
		sb.append('\n');
		
		sb.append("paint:\n");
		for(TileMap.Stroke s : strokes){
			sb.append('(');
			sb.append(s.getColorString()).append(',');
			sb.append(s.getTypeString()).append(',');
			sb.append(s.x).append(',').append(s.y);
			sb.append(")\n");
		}
		sb.append('\n');

		sb.append("map:\n");
		for (char[] line : transposeChars(imageKeys)){
			sb.append(new String(line));
			sb.append('\n');			
		}

		return sb.toString();
	}
	
	/**
	 * Swaps indices, so [x][y] becomes [y][x]; a 3 by 2 input gives 2 by 3. Row 0 sets the column
	 * count, so input needs at least one row, and all rows must have equal length.
	 */
	protected static char[][] transposeChars(char[][] mapChars){
		int orgRows = mapChars.length; // number of rows
		int orgCols = mapChars[0].length; // assumed that all rows have same length
		char[][] trans = new char[orgCols][orgRows]; // rows and cols
		for(int r = 0; r < orgRows; ++r){
			for(int c = 0; c < orgCols; ++c){
				trans[c][r] = mapChars[r][c];
			}
		}
		return trans;		
	}

	/**
	 * Transposes the keys into text rows, keeps strokes in buffer order, writes a single robot
	 * named "Robo" at the start cell, and gives each beacon an id such as "[4,7]" for a beacon at
	 * 4,7.
	 */
	public RoboMap toRoboMap(){
		RoboMap roboMap = new RoboMap();
		
		// tile map characters
		roboMap.mapLines = transposeChars(imageKeys);

		// paint lines
		roboMap.paintLines= new RoboMap.Paint[strokes.size()];
		for(int i=0; i < roboMap.paintLines.length; ++i){
			TileMap.Stroke stroke= strokes.get(i);
			roboMap.paintLines[i]=
					new RoboMap.Paint(
							stroke.getX(),
							stroke.getY(),
							stroke.getTypeString(),
							stroke.getColorString()
					);
		}
		
		// extra lines
		roboMap.extraLines= new RoboMap.Extra[extras.size()];
		for(int i=0; i < roboMap.extraLines.length; ++i){
			TileMap.ExtraTile extra = extras.get(i);
			roboMap.extraLines[i]=
					new RoboMap.Extra(
							extra.getName(),
							extra.getX(),
							extra.getY()
					);
		}
		
		// robot lines
		roboMap.robotLines = new RoboMap.Robot[]{
				new RoboMap.Robot("Robo",robotStartX,robotStartY)
		};

		// beacon lines
		roboMap.beaconLines= new RoboMap.Beacon[beacons.size()];
		for(int i=0; i < roboMap.beaconLines.length; ++i){
			TileMap.Beacon beacon = beacons.get(i);
			int x = beacon.getX();
			int y = beacon.getY();
			roboMap.beaconLines[i]=
					new RoboMap.Beacon(x, y, "beacon", "["+x+","+y+"]");
		}
		
		return roboMap;
	}

	/**
	 * Transposes the map lines back to [x][y] and rebuilds strokes through the string constructor.
	 * The resource manager builds the layers. Beacons are then appended without obstacle markers,
	 * and the start cell comes from the first robot line, so robotLines must not be empty.
	 */
	public static TileMap fromRoboMap(RoboMap roboMap){
		ArrayList<TileMap.ExtraTile> extras = new ArrayList<TileMap.ExtraTile>();
		for(RoboMap.Extra extraLine : roboMap.extraLines){
			extras.add(new TileMap.ExtraTile(extraLine.x, extraLine.y, extraLine.id));
		}
		ArrayList<TileMap.Stroke> strokes = new ArrayList<TileMap.Stroke>();
		for(RoboMap.Paint paintLine : roboMap.paintLines){
			strokes.add(new TileMap.Stroke(paintLine.x, paintLine.y, paintLine.type, paintLine.color));
		}

		TileMap tm = Controller.getInstance().getResourceManager().loadMap(
				transposeChars(roboMap.mapLines),
				extras,
				strokes
		);

		for(RoboMap.Beacon beaconLine : roboMap.beaconLines){
			tm.beacons.add(new TileMap.Beacon(beaconLine.x, beaconLine.y));
		}

		tm.robotStartX=roboMap.robotLines[0].x;
		tm.robotStartY=roboMap.robotLines[0].y;

		return tm;
	}
	
	// serialize in Json format
	@Override
	public JsonElement serialize(TileMap map, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context){
		// robotLines is written as a one-element array of x,y, and beaconLines goes through the
		// context. Strokes and extras are written as objects, and mapLines as the untransposed
		// [x][y] key array.
		JsonObject root = new JsonObject();
		
		JsonArray locArray = new JsonArray();
		JsonObject loc = new JsonObject();
		loc.addProperty("x", map.robotStartX);
		loc.addProperty("y", map.robotStartY);
		locArray.add(loc);
		root.add("robotLines",locArray);
		root.add("beaconLines",context.serialize(map.beacons));
		
		JsonArray paintArray = new JsonArray();
		for(Stroke stroke : map.strokes){
			JsonObject jsStroke = new JsonObject();
			jsStroke.addProperty("color",stroke.getColorString());
			jsStroke.addProperty("type",stroke.getTypeString());
			jsStroke.addProperty("x",stroke.getX());
			jsStroke.addProperty("y",stroke.getY());
			paintArray.add(jsStroke);
		}
		root.add("paintLines",paintArray);
		
		JsonArray extraArray = new JsonArray();
		for(ExtraTile extraTile : map.extras){
			JsonObject jsExtra = new JsonObject();
			jsExtra.addProperty("name",extraTile.getName());
			jsExtra.addProperty("x",extraTile.getX());
			jsExtra.addProperty("y",extraTile.getY());
			extraArray.add(jsExtra);
		}
		root.add("extraLines",extraArray);

		root.add("mapLines",context.serialize(map.imageKeys));
		
		return root;
	}

	// deserialize from Json format (string)
	@Override
	public TileMap deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context)
		throws JsonParseException{
		// Reads the object that serialize writes, or the same map JSON wrapped as a single JSON string.
		return TileMap.fromJsonString(json.isJsonPrimitive() ? json.getAsString() : json.toString());
	}
	
	// Json to map
	public static TileMap fromJsonString(String src){
		
		// Only paintLines, extraLines and mapLines are read here; robotLines and beaconLines
		// written by serialize are not.
		JsonObject jmapObject = new JsonParser().parse(src).getAsJsonObject();

		// strokes
		JsonArray lines = jmapObject.getAsJsonArray("paintLines");
		ArrayList<Stroke> strokes = new ArrayList<Stroke>();
		for(JsonElement jstroke : lines){
			JsonObject jo = jstroke.getAsJsonObject();
			strokes.add(
				new Stroke(
					jo.get("x").getAsInt(),
					jo.get("y").getAsInt(),
					jo.get("type").getAsString(),
					jo.get("color").getAsString()
				)
			);
		}
		
		// extras
		lines = jmapObject.getAsJsonArray("extraLines");
		ArrayList<ExtraTile> extras = new ArrayList<ExtraTile>();
		for(JsonElement extra : lines){
			JsonObject jo = extra.getAsJsonObject();
			extras.add(
				new ExtraTile(
					jo.get("x").getAsInt(),
					jo.get("y").getAsInt(),
					jo.get("name").getAsString()
				)
			);
		}
		
		// imageKeys
		char imageKeys[][];
		JsonElement elt = jmapObject.get("mapLines");
		Gson gson = new Gson();
		// mapLines is read back as [x][y] without transposing, matching serialize, unlike
		// fromRoboMap.
		imageKeys = gson.fromJson(elt, char[][].class);
		
		return Controller.getInstance().getResourceManager().loadMap(
				imageKeys,extras,strokes
		);
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(!(o instanceof TileMap)) return false;

		TileMap tileMap = (TileMap) o;

		// Equality covers size, start cell and key grid only; strokes, beacons, extras and layers
		// are ignored. hashCode uses the same fields, so equal maps hash alike.
		if(height != tileMap.height) return false;
		if(robotStartX != tileMap.robotStartX) return false;
		if(robotStartY != tileMap.robotStartY) return false;
		if(width != tileMap.width) return false;
		if(!Arrays.deepEquals(imageKeys, tileMap.imageKeys)) return false;

		return true;

	}

	@Override
	public int hashCode() {
		int result = width;
		result = 31 * result + height;
		result = 31 * result + robotStartX;
		result = 31 * result + robotStartY;
		result = 31 * result + Arrays.deepHashCode(imageKeys);
		return result;
	}
	
	/**
	 * Equality and hash depend only on x and y, which containsBeacon relies on. The hash of (2,3)
	 * is 29*2+3, which is 61.
	 */
	public static class Beacon {
		private int x;
		private int y;
		
		public Beacon(){}
		
		public Beacon(int x, int y){
			this.x = x;
			this.y = y;
		}
		
		public Beacon(Beacon b){
			this.x = b.x;
			this.y = b.y;
		}
		
		public int getX(){
			return x;
		}
		
		public void setX(int x){
			this.x = x;
		}
		
		public int getY(){
			return y;
		}

		public void setY(int y){
			this.y = y;
		}

		@Override
		public boolean equals(Object o){
			if(this == o) return true;
			if(!(o instanceof Beacon)) return false;
			Beacon beacon = (Beacon) o;
			return x == beacon.x && y == beacon.y;
		}
		
		@Override
		public int hashCode() {
			int result = x;
			result = 29 * result + y;
			return result;
		}
		
		public String toString(){
			return "Beacon["+x+", "+y+"]";
		}
	}

	/**
	 * A dot covers x,y; down covers x,y and x,y+1; right covers x,y and x+1,y.
	 */
	public static class Stroke {
		public static enum Type {down,right,dot}
		
		private Type type;
		private Robot.Paint paint;
		private int x, y;

		public Stroke(){}

		// type is "-", "|" or a dot; color is "w" or black
		public Stroke(int x,int y,String type,String color){
			this.x = x;
			this.y = y;
			// Any type other than "-" or "|" becomes a dot, and any color other than "w" becomes
			// black, so both fields are always set.
			if("-".equals(type)){
				this.type = Type.right;
			} else if("|".equals(type)){
				this.type = Type.down;
			} else {
				this.type = Type.dot;
			}
			if("w".equals(color)){
				this.paint = Robot.Paint.white;
			} else {
				this.paint = Robot.Paint.black;
			}
		}
		
		public Stroke(int x,int y,Type t,Robot.Paint p){
			this.x = x;
			this.y = y;
			this.type = t;
			this.paint = p;
		}
		
		public Stroke(Stroke s){
			this.x = s.x;
			this.y = s.y;
			this.type = s.type;
			this.paint = s.paint;
		}

		public Robot.Paint getPaint(){
			return paint;
		}
		
		public Type getType() {
			return type;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		/**
		 * getColorString and getTypeString invert the string constructor for "w", "b", "|", "-"
		 * and ".".
		 */
		public String getColorString(){
			switch(paint){
				case white:
					return "w";
				default:
					return "b";
			}
		}

		public String getTypeString(){
			switch(type){
				case down:
					return "|";
				case right:
					return "-";
				default:
					return ".";
			}
		}

		@Override
		public String toString(){
			return "Stroke";
		}
		
	}

	/**
	 * Its fields are package-visible, and toMapString reads x and y directly.
	 */
	public static class ExtraTile {
		String name;
		int x;
		int y;
		
		public ExtraTile() {}

		public ExtraTile(int x,int y,String name){
			this.x = x;
			this.y = y;
			this.name = name;
		}

		public ExtraTile(ExtraTile et){
			this.x = et.x;
			this.y = et.y;
			this.name = et.name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}
	
		public String toString(){
			return name + "@" + x + "," + y;
		}
	}

}

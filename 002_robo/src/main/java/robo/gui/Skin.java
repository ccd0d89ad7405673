package robo.gui;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.io.File;
import java.util.HashMap;
import java.util.Set;

import robo.Controller;

/**
 * This class acts as a structure for skin data.
 */
public class Skin {

	private File skinFolder;
	private File baseSkinFolder;
	private String name;
	private String description;
	private String author;
	private int gridSize;
	private long formatVersion;
	private String lookAndFeel;
	private HashMap<String, Animation> imageMap;

	/**
	 * Creates a skin object with skin attributes: skinFolder, baseSkinFolder, name, description, author, formatVersion
	 * and grid size
	 * 
	 * @param skinFolder
	 * @param baseSkinFolder
	 * @param name
	 * @param description
	 * @param author
	 * @param formatVersion
	 * @param gridSize
	 */
	public Skin(File skinFolder, File baseSkinFolder, String name, String description, String author,
			long formatVersion, int gridSize) {
		this.skinFolder = skinFolder;
		this.baseSkinFolder = baseSkinFolder;
		this.name = name;
		this.description = description;
		this.author = author;
		this.formatVersion = formatVersion;
		this.gridSize = gridSize;

		imageMap = new HashMap<String, Animation>();
	}

	/**
	 * Creates a skin object with skin attributes: skinFolder, baseSkinFolder, name, description, author, formatVersion,
	 * gridsize and look and feel
	 * 
	 * @param skinFolder
	 * @param baseSkinFolder
	 * @param name
	 * @param description
	 * @param author
	 * @param formatVersion
	 * @param gridSize
	 * @param lookAndFeel
	 */
	public Skin(File skinFolder, File baseSkinFolder, String name, String description, String author,
			long formatVersion, int gridSize, String lookAndFeel) {
		this.skinFolder = skinFolder;
		this.baseSkinFolder = baseSkinFolder;
		this.name = name;
		this.description = description;
		this.author = author;
		this.formatVersion = formatVersion;
		this.gridSize = gridSize;
		this.lookAndFeel = lookAndFeel;

		imageMap = new HashMap<String, Animation>();
	}

	/**
	 * Builds a copy whose animations are scaled for the main frame's graphics configuration, so
	 * that frame must exist. Grid size is copied unscaled. Because the 7-argument constructor is
	 * used, the copy's look and feel is null.
	 */
	public Skin createScaledInstance(double scale) {
		Skin scaledSkin = new Skin(skinFolder, baseSkinFolder, name, description, author, formatVersion, gridSize);
		GraphicsConfiguration gc = Controller.getInstance().getFrame().getGraphicsConfiguration();

		for (String key : imageMap.keySet()) {
			scaledSkin.put(key, imageMap.get(key).createScaledInstance(gc, scale));
		}
		return scaledSkin;
	}

	public void put(String key, Image value) {
		imageMap.put(key, new Animation(value));
	}

	public void put(String key, Animation value) {
		imageMap.put(key, value);
	}

	public Image getImage(String key) {

		Animation animation = imageMap.get(key);
		if (animation != null) {
			// Repeats the lookup already held in animation. The result is the same; an unknown key
			// gives null.
			return imageMap.get(key).getImage();
		} else {
			return null;
		}
	}

	/**
	 * Unlike the String overload, an unknown key throws NullPointerException here.
	 */
	public Image getImage(char key) {
		return imageMap.get("" + key).getImage();
	}

	public Animation getAnimation(String key) {
		return imageMap.get(key);
	}

	public Animation getAnimation(char c) {
		return imageMap.get("" + c);
	}

	/**
	 * Returns the first key starting with init, or null. HashMap order is unspecified, so when
	 * several keys share the prefix, which one is returned is not fixed.
	 */
	public String findKey(String init) {

		for (String s : imageMap.keySet()) {
			if (s.startsWith(init))
				return s;
		}
		return null;
	}

	/**
	 * This is the live key set: removing a key here removes its image from the skin.
	 */
	public Set<String> getImageKeys() {
		return imageMap.keySet();
	}

	/**
	 * @return the baseSkinFolder
	 */
	public File getBaseSkinFolder() {
		return baseSkinFolder;
	}

	/**
	 * @param baseSkinFolder
	 *            the baseSkinFolder to set
	 */
	public void setBaseSkinFolder(File baseSkinFolder) {
		this.baseSkinFolder = baseSkinFolder;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @param author
	 *            the author to set
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return format version
	 */
	public long getFormatVersion() {
		return formatVersion;
	}

	/**
	 * @param formatVersion
	 *            format version
	 */
	public void setFormatVersion(long formatVersion) {
		this.formatVersion = formatVersion;
	}

	/**
	 * @return grid size
	 */
	public int getGridSize() {
		return gridSize;
	}

	/**
	 * @param gridSize
	 *            grid size
	 */
	public void setGridSize(int gridSize) {
		this.gridSize = gridSize;
	}

	/**
	 * @return the imageMap
	 */
	public HashMap<String, Animation> getImageMap() {
		return imageMap;
	}

	/**
	 * @param imageMap
	 *            the imageMap to set
	 */
	public void setImageMap(HashMap<String, Animation> imageMap) {
		this.imageMap = imageMap;
	}

	/**
	 * @return skin name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            skin name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return skin folder
	 */
	public File getSkinFolder() {
		return skinFolder;
	}

	/**
	 * @param skinFolder
	 *            skin folder
	 */
	public void setSkinFolder(File skinFolder) {
		this.skinFolder = skinFolder;
	}

	public String getLookAndFeel() {
		return lookAndFeel;
	}

	public void setLookAndFeel(String lookAndFeel) {
		this.lookAndFeel = lookAndFeel;
	}

	/**
	 * Clean up resources.
	 * Remove all images and other resources used by the skin
	 * to be available for Garbage Collector.
	 * 
	 * Remember that once nullified the skin object cannot be reused as is.
	 * 
	 */
	public void nullify() {
		// Clearing first also empties the map for anyone still holding it through getImageMap.
		// After this, every method that uses imageMap throws NullPointerException.
		imageMap.clear();
		imageMap = null;
	}

}

/*
 * Gives each game entity a glyph, colour, draw priority, grid position and a list of named,
 * optionally timed properties. Properties are string-valued PropertyEntry objects looked up by
 * name ignoring case, so "HP" and "hp" address the same entry. Each turn update(GameWorld) counts
 * every timer down and passes entries that report being due to the subclass handler, which
 * schedules its next action by writing a timed property back.
 */
package eu.elrovio.dai.gameplay.entities;

import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.cell.DisplayableObject;
import eu.elrovio.dai.util.Position;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

public abstract class Entity implements DisplayableObject
{
	

	protected char c;
	protected Color color;
	protected int displayPriority;
	private Position position;

	
	public char getChar() {
		return c;
	}

	public Color getColor() {
		return color;
	}
	
	public int getDisplayPriority() {
		return displayPriority;
	}
	
	
	/**
	 * Searched front to back by every lookup; the setProperty overloads reuse an existing
	 * case-insensitive match instead of appending, so they keep one entry per name.
	 */
	private List<PropertyEntry> properties = new LinkedList<PropertyEntry>();
	
	
	public Entity()
	{
		
	}
	
	public Entity(char c, Color color)
	{

		this.c = c;
		this.color = color;

	}
	
	
	/**
	 * Updates turn-dependent properties and triggers moving, changing state
	 * if necessary.
	 */
	public void update(GameWorld world) {
		// Each timer is decreased before needsUpdate is asked, and the subclass handler runs
		// inside this loop, so a handler that rewrites an existing entry, as Humanoid and
		// PlayerCharacter do, changes it in place.
		for (PropertyEntry p : properties)
		{
			p.decreaseTime();
			if (p.needsUpdate())
				update(p,world);
		}
	}
	
	public abstract void update(PropertyEntry pe, GameWorld world);
	
	
	
	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}
	
	public void setPosition(int row, int col)
	{
		this.position=new Position(row,col);
	}


	public List<PropertyEntry> getProperties() {
		return properties;
	}

	
	/**
	 * Returns the first case-insensitive match's raw string, or null when none matches; the typed
	 * getters below repeat this search and leave conversion to PropertyEntry.
	 */
	public String getPropertyValue(String propertyName) {
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				return pe.getValue();
			}
		}
		return null; //lookup did not get results!
	}
	
	public String getPropertyValueAsString(String propertyName) {
		return getPropertyValue(propertyName);
	}
	
	public Object getPropertyValueAsObject(String propertyName)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				return pe.getValueAsObject();
			}
		}
		return null; //lookup did not get results!
	}
	
	/**
	 * A missing property reads as false, and the integer, double, float and time getters fall back
	 * to zero, so an absent property cannot be told from one holding false or 0.
	 */
	public boolean getPropertyValueAsBoolean(String propertyName)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				return pe.getValueAsBoolean();
			}
		}
		return false; //lookup did not get results!
	}
	
	public int getPropertyValueAsInteger(String propertyName)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				return pe.getValueAsInteger();
			}
		}
		return 0; //lookup did not get results!
	}

	public double getPropertyValueAsDouble(String propertyName)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				return pe.getValueAsDouble();
			}
		}
		return 0.0; //lookup did not get results!
	}
	
	public float getPropertyValueAsFloat(String propertyName)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				return pe.getValueAsFloat();
			}
		}
		return 0.0f; //lookup did not get results!
	}
	
	public long getPropertyTimeLeft(String propertyName)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				return pe.getTimeLeft();
			}
		}
		return 0; //lookup did not get results!
	}
	
	/**
	 * Unlike the getters this does not stop at the first match: every matching entry gets the new
	 * time, and an unknown name is ignored rather than created.
	 */
	public void setPropertyTimeLeft(String propertyName, long newTime)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				pe.setTime(newTime);
			}
		}

	}

	public PropertyEntry getPropertyEntry(String propertyName)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				return pe;
			}
		}
		return null; //lookup did not get results!
	}


	/**
	 * An existing entry gets only a new value and keeps its remaining time; a new entry starts
	 * with a time of 0.
	 */
	public void setProperty(String propertyName, String propertyValue)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				pe.setValue(propertyValue);
				return;
			}
		}
		properties.add(new PropertyEntry(propertyName, propertyValue, 0));
	}

	/**
	 * Stores both the toString() text for the string getters and the object itself for
	 * getPropertyValueAsObject; a null value throws NullPointerException at toString().
	 */
	public void setProperty(String propertyName, Object propertyValue)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				pe.setValue(propertyValue.toString());
				pe.setObjectValue(propertyValue);
				return;
			}
		}
		PropertyEntry pe = new PropertyEntry(propertyName, propertyValue.toString(),0);
		pe.setObjectValue(propertyValue);
		properties.add(pe);
	}

	/**
	 * Numeric and boolean values are stored as String.valueOf text, e.g. 5 becomes "5".
	 */
	public void setProperty(String propertyName, int propertyValue) {
		setProperty(propertyName, String.valueOf(propertyValue));
	}

	public void setProperty(String propertyName, double propertyValue) {
		setProperty(propertyName, String.valueOf(propertyValue));
	}
	
	public void setProperty(String propertyName, float propertyValue) {
		setProperty(propertyName, String.valueOf(propertyValue));
	}

	public void setProperty(String propertyName, boolean propertyValue) {
		setProperty(propertyName, String.valueOf(propertyValue));
	}
	
	/**
	 * Sets value and time together for both existing and new entries.
	 */
	public void setProperty(String propertyName, String propertyValue, long timeLeft)
	{
		for (PropertyEntry pe : properties)
		{
			if (pe.getName().equalsIgnoreCase(propertyName))
			{
				pe.setValue(propertyValue,timeLeft);
				return;
			}
		}
		properties.add(new PropertyEntry(propertyName, propertyValue, timeLeft));
	}
	
	public void setProperty(String propertyName, int propertyValue, long timeLeft)
	{
		setProperty(propertyName, String.valueOf(propertyValue), timeLeft);
	}
	
	public void setProperty(String propertyName, boolean propertyValue, long timeLeft)
	{
		setProperty(propertyName, String.valueOf(propertyValue), timeLeft);
	}
	
	public boolean hasBooleanProperty(String propertyName)
	{
		return getPropertyValueAsBoolean(propertyName);
	}
	
	
}

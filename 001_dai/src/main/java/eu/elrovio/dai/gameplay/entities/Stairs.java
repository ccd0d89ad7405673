/*
 * Links a source level to a destination level, drawn in red at priority 100 as '<' when up or '>'
 * when down. Its own glyph and colour fields are what its getters return, not Entity's. The first
 * getDestinationPosition call searches the destination level for the matching staircase and links
 * both ends.
 */
package eu.elrovio.dai.gameplay.entities;

import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.gameplay.world.LevelDescriptor;
import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.level.Level;

import java.awt.Color;

public class Stairs extends Entity
{

public LevelDescriptor getDestinationDescriptor() {
		return destinationDesc;
	}

	public Level getDestinationLevel() {
		return destinationDesc.getLevel();
	}

	public Position getDestinationPosition() {
		if (!isDestinationPositionAssigned()) createTwoWayConnection();
		return destinationPos;
	}

	public void setDestinationPosition(Position p) {
		this.destinationPos = p;
	}

	public boolean isDestinationPositionAssigned() {
		return destinationPos!=null;
	}

private static char UPSTAIRS_CHAR='<';
private static char DOWNSTAIRS_CHAR='>';
private char c;
private boolean up;
private Color color = Color.RED;

private LevelDescriptor sourceDesc;
private LevelDescriptor destinationDesc;
private Position destinationPos;

public Stairs(boolean up, LevelDescriptor source, LevelDescriptor destination)
{
	this.up=up;
	if (up) c=UPSTAIRS_CHAR; else c=DOWNSTAIRS_CHAR;
	sourceDesc=source;
	destinationDesc=destination;
}

public boolean isUp() {
	return up;
}

public char getChar() {
	return c;
}

public Color getColor() {
	return color;
}

public int getDisplayPriority() {
	return 100;
}

public void update(PropertyEntry pe, GameWorld world) {}

private void createTwoWayConnection()
{
	Level l = getDestinationLevel();
	for (Entity e2 : l.getEntities())
	{
		if (e2 instanceof Stairs)
		{
			Stairs s2 = (Stairs)e2;
			// A partner must point the other way and hold this source descriptor as the same
			// instance; with several matches the last wins, with none the position stays null and
			// the search repeats next call.
			if ( (s2.isUp() != this.isUp()) && (s2.getDestinationDescriptor()==this.sourceDesc) )
			{
				setDestinationPosition(s2.getPosition());
				s2.setDestinationPosition(this.getPosition());
			}
		}
	}
}


}

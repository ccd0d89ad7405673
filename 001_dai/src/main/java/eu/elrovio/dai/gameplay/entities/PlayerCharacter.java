/*
 * Represents the player, drawn at priority 200 and observable by other game parts. When its timed
 * "monster_action" property comes due it notifies each observer, in the order added, with
 * "waiting_for_key", reschedules itself as "idle" with a time of 10, then updates which cells of
 * the active level are seen.
 */
package eu.elrovio.dai.gameplay.entities;

import eu.elrovio.dai.fov.LOSCriterion;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Debug;
import eu.elrovio.dai.util.Observable;
import eu.elrovio.dai.util.Observer;
import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.level.Level;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

public class PlayerCharacter extends AliveEntity implements Observable
{
	
	private List<Observer> observers = new LinkedList<Observer>();

	public PlayerCharacter()
	{
		displayPriority=200;
	}

	public PlayerCharacter(char c, Color color)
	{
		this();
		this.c=c;
		this.color=color;
	}
	

	
	
	public void update(PropertyEntry pe, GameWorld world)
	{
		Debug.println("Updating "+pe);
		if (pe.getName().equals("monster_action"))
		{
			notifyObservers("waiting_for_key");
			setProperty("monster_action","idle",10L);
			updateSeen(world.getActiveLevel());
		}
	}
	
	public void notifyObservers(Object arg) {
		for (Observer o : observers)
		{
			o.update(this,arg);
		}
	}

	public void notifyObservers() {
		notifyObservers(null);
	}

	public void addObserver(Observer o) {
		observers.add(o);
	}


	public void updateSeen(Level l)
	{
		LOSCriterion lc = getLOSCriterion();
		for (int r=0; r<l.getRows(); r++)
		{
			for (int c=0; c<l.getCols(); c++)
			{
				Position pos = new Position(r,c);
				// Seen cells are skipped and never unmarked, so the seen set only grows; the own
				// cell is marked without the LOSCriterion, which must be set for any other unseen
				// cell.
				if (!l.isSeen(pos))
				{
					if (pos.equals(getPosition())) {
						l.markPositionAsSeen(pos,true);
					} else if (lc.isInLOS(l,getPosition(),pos)) {
						l.markPositionAsSeen(pos,true);
					}
				}
			}
		}
	}
	
	
}

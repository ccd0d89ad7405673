/*
 * Gives non-player humanoids a random walk driven by the timed "monster_action" property. When
 * Entity.update finds that entry due, one movement action goes through ActionProcessor, then the
 * property is reset to "idle" with a time of 10 so the entity acts again once that runs down;
 * other property names are ignored.
 */
package eu.elrovio.dai.gameplay.entities;

import eu.elrovio.dai.gameplay.actions.ActionProcessor;
import eu.elrovio.dai.gameplay.actions.movement.MoveEastAction;
import eu.elrovio.dai.gameplay.actions.movement.MoveNorthAction;
import eu.elrovio.dai.gameplay.actions.movement.MoveSouthAction;
import eu.elrovio.dai.gameplay.actions.movement.MoveWestAction;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Roll;
import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;

import java.awt.Color;

public abstract class Humanoid extends AliveEntity 
{
	
	public Humanoid()
	{
		// Drawn above terrain and stairs (100), below the player (200).
		displayPriority=150;
	}
	
	public Humanoid(char c, Color color)
	{
		super(c,color);
		displayPriority=150;
	}

	
	public void update(PropertyEntry pe, GameWorld world)
	{
		if (pe.getName().equals("monster_action"))
		{	
			try {
				// Values 0 to 3 pick north, west, east or south, any other value skips the move;
				// action failures are printed and swallowed, so rescheduling happens even after a
				// refused step.
				int r = Roll.randomInt(3);
				switch (r)
				{
				case 0:
					ActionProcessor.process(new MoveNorthAction(world,this));
					break;
				case 1:
					ActionProcessor.process(new MoveWestAction(world,this));
					break;
				case 2:
					ActionProcessor.process(new MoveEastAction(world,this));
					break;
				case 3:
					ActionProcessor.process(new MoveSouthAction(world,this));
					break;
				default:
					break;
				}
			} catch (GameException e) {
				e.printStackTrace();
			} catch (InternalErrorException e) {
				e.printStackTrace();
			}
			
			setProperty("monster_action","idle",10L);
		}
	}
}

/*
 * Moves an entity through stairs lying on its current cell. execute scans the objects stored
 * there, skips anything that is not stairs or leads the other way, and moves the entity to the
 * first match's destination level and position. With no match the action does nothing.
 */
package eu.elrovio.dai.gameplay.actions.stairs;

import eu.elrovio.dai.gameplay.actions.Action;
import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.entities.PlayerCharacter;
import eu.elrovio.dai.gameplay.entities.Stairs;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.cell.DisplayableObject;
import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.util.SortedList;
import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;
import eu.elrovio.dai.world.level.Level;

import java.util.Iterator;

public abstract class UseStairsAction extends Action {

	/**
	 * Subclasses fix the direction: true selects up stairs, false down.
	 */
	public abstract boolean isUp();
	
	public UseStairsAction(GameWorld world, AliveEntity entity) {
		super(world, entity);
	}

	@Override
	public void execute() throws GameException, InternalErrorException {
		//take the first stairs at the entity's position that lead in this action's direction
		Level level = world.getActiveLevel();
		Position pos = entity.getPosition();
		SortedList stuff = level.get(pos);
		for (Iterator it = stuff.iterator (); it.hasNext ();)
		{
			DisplayableObject dobj = (DisplayableObject)it.next();
			if (!(dobj instanceof Stairs)) continue;
			Stairs stairs = ((Stairs)dobj);
			if (stairs.isUp()!=isUp()) continue;
			Level l = stairs.getDestinationLevel();
			Position p = stairs.getDestinationPosition();
			// The entity leaves the current level before it is added to the destination level at
			// the stairs' target row and column.
			level.removeEntity(entity);
			l.addEntity(entity, p.getRow(), p.getCol());
			// Only the player character switches the active level; other entities change level
			// while the active level stays the same.
			if (entity instanceof PlayerCharacter)
			{
				world.setActiveLevel(l);
			}
			// Stop at the first matching stairs so the entity moves only once.
			break;
		}	
	}
}

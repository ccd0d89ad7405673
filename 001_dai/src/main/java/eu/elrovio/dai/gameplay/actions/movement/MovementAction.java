/*
 * Moves an entity to a subclass-supplied destination at a base energy cost of 100. execute checks
 * the destination against the entity's passability criterion, relocates the entity in the active
 * level and emits a MOVE event; a blocked move emits TRY_TO_MOVE only for the player character.
 */
package eu.elrovio.dai.gameplay.actions.movement;

import eu.elrovio.dai.gameplay.actions.Action;
import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.events.GameEvent;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.level.Level;

public abstract class MovementAction extends Action {

	public MovementAction(GameWorld world, AliveEntity entity) {
		super(world, entity);
		baseEnergyCost = 100;
	}

	public void execute()
	{
		Level level = world.getActiveLevel();
		// Asked once, before anything moves, because subclasses derive the destination from the
		// current position.
		Position dest = getDestinationPosition();
		// A null criterion lets the entity enter any cell.
		if (entity.getPassabilityCriterion()==null || entity.getPassabilityCriterion().isPassable(level, dest))
		{
			// Removal uses the old position, so it must happen before setPosition changes it.
			level.remove(entity, entity.getPosition().getRow(), entity.getPosition().getCol());
			entity.setPosition(dest);
			level.add(entity, dest.getRow(), dest.getCol());      
			world.notifyObservers(new GameEvent(level,dest,entity,null,GameEvent.MOVE));
		}
		else
		{
			if (entity.equals(world.getPlayerCharacter()))
			{
				world.notifyObservers(new GameEvent(level,dest,entity,null,GameEvent.TRY_TO_MOVE));
			}
		}	
	}

	protected abstract Position getDestinationPosition();
}

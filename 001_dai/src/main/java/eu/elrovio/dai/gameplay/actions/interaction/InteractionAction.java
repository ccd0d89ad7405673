/*
 * Abstract Action subtype that adds no state or behaviour, only passing the world and entity on to
 * Action.
 */
package eu.elrovio.dai.gameplay.actions.interaction;

import eu.elrovio.dai.gameplay.actions.Action;
import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;

public abstract class InteractionAction extends Action 
	{
	public InteractionAction(GameWorld world, AliveEntity entity) 
		{
		super(world, entity);
		}

	}

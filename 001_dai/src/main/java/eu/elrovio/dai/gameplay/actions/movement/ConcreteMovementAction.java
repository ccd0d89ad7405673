/*
 * Moves an entity to a destination fixed when the action is built, not derived from its position;
 * the inherited execute checks passability and performs the move.
 */
package eu.elrovio.dai.gameplay.actions.movement;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Position;

public class ConcreteMovementAction extends MovementAction {
	
	private Position dest;

	public ConcreteMovementAction(GameWorld world, AliveEntity entity,
			Position destination) {
		super(world, entity);
		this.dest = destination;
	}

	@Override
	public Position getDestinationPosition() {
		return dest;
	}

}

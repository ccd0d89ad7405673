/*
 * Moves the entity one row south, with the column unchanged; rows grow southward, and the
 * destination is computed from the current position.
 */
package eu.elrovio.dai.gameplay.actions.movement;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Position;

public class MoveSouthAction extends MovementAction {

	public MoveSouthAction(GameWorld world, AliveEntity entity) {
		super(world, entity);
	}

	@Override
	protected Position getDestinationPosition() {
		Position pos = entity.getPosition();
		// For example, (3, 4) becomes (4, 4).
		return new Position(pos.getRow() + 1, pos.getCol());
	}

}

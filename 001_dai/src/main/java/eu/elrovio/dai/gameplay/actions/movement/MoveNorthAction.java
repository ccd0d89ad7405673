/*
 * Moves the entity one row north, with the column unchanged; rows decrease northward, and the
 * destination is computed from the current position.
 */
package eu.elrovio.dai.gameplay.actions.movement;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Position;

public class MoveNorthAction extends MovementAction {

	public MoveNorthAction(GameWorld world, AliveEntity entity) {
		super(world, entity);
	}

	@Override
	protected Position getDestinationPosition() {
		Position pos = entity.getPosition();
		// For example, (3, 4) becomes (2, 4).
		return new Position(pos.getRow()-1, pos.getCol());
	}

}

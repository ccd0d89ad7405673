/*
 * Moves the entity one column east on the same row, with the step computed from its position at
 * the moment the destination is asked for.
 */
package eu.elrovio.dai.gameplay.actions.movement;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Position;

public class MoveEastAction extends MovementAction {

	public MoveEastAction(GameWorld world, AliveEntity entity) {
		super(world, entity);
	}

	@Override
	protected Position getDestinationPosition() {
		Position pos = entity.getPosition();
		// For example, (3, 4) becomes (3, 5).
		return new Position(pos.getRow(), pos.getCol() + 1);
	}

}

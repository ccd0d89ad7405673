/*
 * Moves the entity diagonally southwest by one row down and one column left, recomputed from its
 * current position each time.
 */
package eu.elrovio.dai.gameplay.actions.movement;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Position;

public class MoveSouthWestAction extends MovementAction {

	public MoveSouthWestAction(GameWorld world, AliveEntity entity) {
		super(world, entity);
	}

	@Override
	protected Position getDestinationPosition() {
		Position pos = entity.getPosition();
		// For example, (3, 4) becomes (4, 3).
		return new Position(pos.getRow() + 1, pos.getCol() - 1);
	}

}

/*
 * Gives the movement target one row north of the entity, in the same column. For example, an
 * entity at row 3, column 7 moves toward row 2, column 7.
 */
package eu.elrovio.dai.gameplay.controller.actions.movement;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.util.Position;

public class MoveNorthAction extends MovementAction {

	public MoveNorthAction(KeyProcessor kp,GameWorld world,
			AliveEntity entity) {
		super(kp, world, entity);
	}

	@Override
	protected Position getDestinationPosition() {
        Position pos = entity.getPosition();
        return new Position(pos.getRow()-1,pos.getCol());
	}


}

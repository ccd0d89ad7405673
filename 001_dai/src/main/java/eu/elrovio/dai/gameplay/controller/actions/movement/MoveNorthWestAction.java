/*
 * Gives the movement target one row north and one column west of the entity. For example, an
 * entity at row 3, column 7 moves toward row 2, column 6.
 */
package eu.elrovio.dai.gameplay.controller.actions.movement;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.util.Position;

public class MoveNorthWestAction extends MovementAction {

	public MoveNorthWestAction(KeyProcessor kp,GameWorld world,
			AliveEntity entity) {
		super(kp, world, entity);
	
	}

	@Override
	protected Position getDestinationPosition() {
        Position pos = entity.getPosition();
        return new Position(pos.getRow()-1,pos.getCol()-1);
	}





}

/*
 * Moves its entity one cell south by handing the MovementAction base, built with the key
 * processor, world and entity, its destination cell.
 */
package eu.elrovio.dai.gameplay.controller.actions.movement;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.util.Position;

public class MoveSouthAction extends MovementAction {

	public MoveSouthAction(KeyProcessor kp,GameWorld world,
			AliveEntity entity) {
		super(kp, world, entity);
	}

	@Override
	protected Position getDestinationPosition() {
        // Read anew on each call, so the target follows the entity's current cell.
        Position pos = entity.getPosition();
        // One row down and keeps the column.
        return new Position(pos.getRow()+1,pos.getCol());
	}

}

/*
 * Confirms southeast in a pending direction prompt; the direction is set after the parent
 * constructor returns, before execute can run.
 */
package eu.elrovio.dai.gameplay.controller.actions.direction;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.util.Direction;

public class ConfirmSouthEastAction extends ConfirmDirectionAction {

	public ConfirmSouthEastAction(KeyProcessor kp, GameWorld world, AliveEntity entity) {
		super(kp, world, entity);
		dir = Direction.SOUTHEAST;
	}
}

/*
 * Forwards the controller's downstairs command to a new gameplay action on each execute call and
 * passes on its GameException and InternalErrorException.
 */
package eu.elrovio.dai.gameplay.controller.actions.stairs;

import eu.elrovio.dai.gameplay.controller.actions.ControllerAction;
import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;

/**
 * Controller's realization of a go downstairs action. Responsible of triggering the
 * pure GoDownstairsAction.
 *
 */
public class GoDownstairsAction extends ControllerAction {

	public GoDownstairsAction(KeyProcessor kp, GameWorld world,
			AliveEntity entity) {
		super(kp, world, entity);
	}

	@Override
	public void execute() throws GameException, InternalErrorException {
		// The fully qualified name is needed because importing the gameplay class would clash with
		// this class's own simple name.
		new eu.elrovio.dai.gameplay.actions.stairs.GoDownstairsAction(world,entity).execute();
	}

}

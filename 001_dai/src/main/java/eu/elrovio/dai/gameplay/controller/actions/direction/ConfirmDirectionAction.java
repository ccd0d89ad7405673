/*
 * Answers a pending direction prompt: execute passes the stored direction to the current
 * WhichDirectionState, which carries out the action it was waiting for, then returns input
 * handling to the main state.
 */
package eu.elrovio.dai.gameplay.controller.actions.direction;

import eu.elrovio.dai.gameplay.controller.actions.ControllerAction;
import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.states.GameState;
import eu.elrovio.dai.gameplay.states.MainState;
import eu.elrovio.dai.gameplay.states.WhichDirectionState;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.util.Direction;
import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;

public class ConfirmDirectionAction extends ControllerAction {

	/**
	 * Null until a subclass constructor assigns it.
	 */
	protected Direction dir;
	
	public ConfirmDirectionAction(KeyProcessor kp, GameWorld world, AliveEntity entity) {
		super(kp, world, entity);
		//direction to be set by descendant
	}

	@Override
	public void execute() throws GameException, InternalErrorException {
		GameState theState = kp.getCurrentState();
		// With assertions disabled, a wrong state fails at the cast below instead, with a
		// ClassCastException.
		assert (theState instanceof WhichDirectionState) : "ConfirmDirectionAction executed in state other than WhichDirectionState";
		WhichDirectionState myState = (WhichDirectionState)theState;
		myState.executeAction(dir);
		// Reached only if executeAction returns normally; an exception leaves the direction state
		// in place.
		kp.setState(MainState.getInstance());
	}

}

/*
 * Base for the directional move commands: each subclass supplies only a destination cell, and
 * execute turns that cell into a ConcreteMovementAction for the same world and entity and runs it.
 */
package eu.elrovio.dai.gameplay.controller.actions.movement;

import eu.elrovio.dai.gameplay.actions.movement.ConcreteMovementAction;
import eu.elrovio.dai.gameplay.controller.actions.ControllerAction;
import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.util.Position;

public abstract class MovementAction extends ControllerAction
{

	public MovementAction(KeyProcessor kp, GameWorld world, AliveEntity entity) {
		super(kp, world, entity);
	}

    /**
     * Called anew on each execute, so it reads the entity's position at that moment.
     */
    protected abstract Position getDestinationPosition();


	/**
	 * This execute declares no checked exceptions, so ConcreteMovementAction.execute cannot
	 * declare any either.
	 */
	public void execute() {
        new ConcreteMovementAction(world,entity,getDestinationPosition()).execute();
	}
}

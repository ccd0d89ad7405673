/*
 * Base for controller commands, holding the key processor, game world and entity supplied at
 * construction for subclasses to use in execute.
 */
package eu.elrovio.dai.gameplay.controller.actions;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;

public abstract class ControllerAction {
	
	/**
	 * Gives subclasses the current input state and lets them switch it.
	 */
	protected KeyProcessor kp;
	protected GameWorld world;
	protected AliveEntity entity;
	
	public ControllerAction(KeyProcessor kp, GameWorld world, AliveEntity entity)
	{
		this.world = world;
		this.entity = entity;
		this.kp = kp;
	}
	
	public abstract void execute() throws GameException, InternalErrorException;
}

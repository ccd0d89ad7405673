/*
 * Base for game actions: each holds the world it acts on and the living entity acting, plus an
 * energy cost that defaults to 100 and subclasses may reset.
 */
package eu.elrovio.dai.gameplay.actions;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;

public abstract class Action 
	{
	protected GameWorld world;
	protected AliveEntity entity;
	protected int baseEnergyCost = 100;
	
	public Action(GameWorld world, AliveEntity entity)
		{
		this.world = world;
		this.entity = entity;
		}
	
	public abstract void execute() throws GameException, InternalErrorException;
	}

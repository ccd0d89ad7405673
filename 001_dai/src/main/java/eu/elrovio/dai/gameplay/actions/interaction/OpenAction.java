/*
 * Opens a closed door in one cell of the world's active level by swapping CLOSED_DOOR for
 * OPEN_DOOR there. The cell is given to a constructor or derived from a direction, taking the cell
 * one step from the entity's position either at construction or in setDirection. Observers get the
 * OPEN_DOOR event before the level changes, so they still see the door closed.
 */
package eu.elrovio.dai.gameplay.actions.interaction;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.events.GameEvent;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.util.Direction;
import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;
import eu.elrovio.dai.world.gen.LevelGenerator;
import eu.elrovio.dai.world.level.Level;

public class OpenAction extends InteractionAction
	{
	Position doorPos;

	public OpenAction(GameWorld world, AliveEntity entity) 
		{
		super(world, entity);
		this.baseEnergyCost = 100;
		}

	public void setDirection(Direction dir)
		{
		this.doorPos = entity.getPosition().move(dir);
		}
	
	public OpenAction(GameWorld world, AliveEntity entity, Position doorPos)
		{
		this(world, entity);
		this.doorPos = doorPos;
		}
	
	public OpenAction(GameWorld world, AliveEntity entity, Direction dir)
		{
		this(world, entity, entity.getPosition().move(dir));
		}

	@Override
	public void execute() throws GameException, InternalErrorException 
		{
		
		// The null check is an assert, so it runs only when assertions are enabled.
		assert (doorPos!=null): "doorPos is null, perhaps missing call to setDirection() to parametrise action";
		
		int rowClosedDoor = doorPos.getRow();
		int colClosedDoor = doorPos.getCol();
		
		Level level = world.getActiveLevel();
		
		// Without a closed door at the cell, a WHAT_DOOR event is sent and the level is left as it
		// was.
		if (level.get(rowClosedDoor, colClosedDoor).contains(LevelGenerator.CLOSED_DOOR))
			{
			world.notifyObservers(new GameEvent(level, doorPos, entity, null, GameEvent.OPEN_DOOR));
			level.remove(LevelGenerator.CLOSED_DOOR, rowClosedDoor, colClosedDoor);
			level.add(LevelGenerator.OPEN_DOOR, rowClosedDoor, colClosedDoor);
			}
		else
			world.notifyObservers(new GameEvent(level, doorPos, entity, null, GameEvent.WHAT_DOOR));
		
		}

	}

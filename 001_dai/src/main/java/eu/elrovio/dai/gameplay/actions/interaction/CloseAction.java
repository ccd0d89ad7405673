/*
 * Closes an open door in one cell of the world's active level by swapping OPEN_DOOR for
 * CLOSED_DOOR there. The cell is given to a constructor or set by setDirection, which takes the
 * cell one step in that direction from the entity's position; it must be set before execute.
 * Observers get the CLOSE_DOOR event while the level still shows the door open.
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

public class CloseAction extends InteractionAction
	{
	Position doorPos;
	
	public CloseAction(GameWorld world, AliveEntity entity) 
		{
		super(world, entity);
		this.baseEnergyCost = 100;
		}
	
	public void setDirection(Direction dir)
		{
		this.doorPos = entity.getPosition().move(dir);
		}
	
	public CloseAction(GameWorld world, AliveEntity entity, Position doorPos)
		{
		this(world, entity);
		this.doorPos = doorPos;
		}

	@Override
	public void execute() throws GameException, InternalErrorException 
		{
		assert (doorPos!=null): "doorPos is null, perhaps missing call to setDirection() to parametrise action";
		
		int rowOpenDoor = doorPos.getRow();
		int colOpenDoor = doorPos.getCol();
		
		Level level = world.getActiveLevel();
		
		// Any cell without an open door, including one holding a closed door, only produces a
		// WHAT_DOOR event and leaves the level unchanged.
		if (level.get(rowOpenDoor, colOpenDoor).contains(LevelGenerator.OPEN_DOOR))
			{
			world.notifyObservers(new GameEvent(level, doorPos, entity, null, GameEvent.CLOSE_DOOR));
			level.remove(LevelGenerator.OPEN_DOOR, rowOpenDoor, colOpenDoor);
			level.add(LevelGenerator.CLOSED_DOOR, rowOpenDoor, colOpenDoor);
			}
		else
			world.notifyObservers(new GameEvent(level, doorPos, entity, null, GameEvent.WHAT_DOOR));
		

		}

	}

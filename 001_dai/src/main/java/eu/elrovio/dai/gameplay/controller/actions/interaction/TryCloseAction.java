/*
 * Handles an open-door command for an entity by scanning the nine cells centred on its position,
 * including its own, for objects equal to the closed-door marker. With no closed door, observers
 * get a door event at the entity's position. With exactly one, an OpenAction runs on that cell at
 * once. With more than one, a direction prompt is shown and the key processor switches to a
 * direction-choosing state that builds the OpenAction later.
 */
package eu.elrovio.dai.gameplay.controller.actions.interaction;

import java.util.Iterator;

import eu.elrovio.dai.gameplay.actions.Action;
import eu.elrovio.dai.gameplay.actions.interaction.CloseAction;
import eu.elrovio.dai.gameplay.controller.actions.ControllerAction;
import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.events.GameEvent;
import eu.elrovio.dai.gameplay.states.WhichDirectionState;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.cell.DisplayableObject;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.util.Direction;
import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.util.SortedList;
import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;
import eu.elrovio.dai.world.gen.LevelGenerator;
import eu.elrovio.dai.world.level.Level;

public class TryCloseAction extends ControllerAction
{
	public TryCloseAction(KeyProcessor kp, GameWorld world, AliveEntity entity) {
		super(kp, world, entity);
	}

	@Override
	public void execute() throws GameException, InternalErrorException {
		Level level = world.getActiveLevel();
        Position pos = entity.getPosition();
        int col = pos.getCol();
        int row = pos.getRow();
        int c;
        int r;
        SortedList tempList;
        DisplayableObject dispO;
        Iterator it = null;

        int numOpenDoors = 0;
        int rowOpenDoor = -1;
        int colOpenDoor = -1;
        boolean endLoop = false;
        for (c = -1; c <= 1; c++)
        {
            for (r = -1; r <= 1; r++)
            {
                int newCol = col+c;
                int newRow = row+r;
                //To check if there is a door:
                tempList = level.get(newRow,newCol);
                if (tempList != null && !tempList.isEmpty())
                {
                     it = tempList.iterator();

                    while (it.hasNext())
                    {
                       dispO = (DisplayableObject)it.next();
                       if (dispO.equals(LevelGenerator.OPEN_DOOR))
                       {
                           numOpenDoors++;
                           colOpenDoor = newCol;
                           rowOpenDoor = newRow;
                           if (numOpenDoors > 1)
                           {
                        	   endLoop = true;
                        	   break;
                           }
                       }
                    }
                    if (endLoop) break;
                }

            }//for r
            if (endLoop) break;
        }//for c

        if (numOpenDoors == 0){
        	world.notifyObservers(new GameEvent(level,new Position(row,col),entity,null,GameEvent.WHAT_DOOR));
        }

        if (numOpenDoors == 1)
        {
            new CloseAction(world,entity,new Position(rowOpenDoor,colOpenDoor)).execute();
        }

        if (numOpenDoors > 1)
        {
            world.notifyObservers(new String[]{"message"," Which direction?"});
    		kp.setState(new WhichDirectionState(new WhichDirectionState.DirectionToAction() {
				@Override
				public Action getAction(Direction d) {
					CloseAction ca = new CloseAction(world,entity);
					ca.setDirection(d);
					return ca;
				}
    		}));
        }
	}

}

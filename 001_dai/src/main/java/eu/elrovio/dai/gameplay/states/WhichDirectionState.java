/*
 * Game state for when a direction is awaited. A DirectionToAction supplied by the caller turns the
 * chosen direction into an Action, which executeAction runs at once.
 */
package eu.elrovio.dai.gameplay.states;

import eu.elrovio.dai.gameplay.actions.Action;
import eu.elrovio.dai.util.Direction;
import eu.elrovio.dai.util.exceptions.GameException;
import eu.elrovio.dai.util.exceptions.InternalErrorException;

/**
 * Estado de la consola cuando está pendiente de proporcionar una dirección.
 */
public class WhichDirectionState extends GameState {
    
    private DirectionToAction d2a;
    public WhichDirectionState(    DirectionToAction d2a)
    {
        this.d2a = d2a;
    }
    
    public void executeAction( Direction d ) throws InternalErrorException, GameException
    {
        d2a.getAction(d).execute();
    }
    
    ///////CACHEO
    private static WhichDirectionState whichInstance = new WhichDirectionState();
    
    static {
        // whichInstance is declared above this block, so it already exists when it is registered;
        // it comes from the no-argument constructor, which leaves d2a unset.
        GameStateManager.register("WhichDirectionState", whichInstance);
    }
    
    private WhichDirectionState()
    {
        
    }
    
    public static interface DirectionToAction {
        public Action getAction( Direction d );
    }
    
}

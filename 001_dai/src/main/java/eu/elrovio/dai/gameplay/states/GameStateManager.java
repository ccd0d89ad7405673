/*
 * Keeps a global registry from name to state. Each state class registers its own instance from a
 * static block, and a lookup loads such a class by name when needed.
 */
package eu.elrovio.dai.gameplay.states;

import java.util.HashMap;
import java.util.Map;

public class GameStateManager {
   
    private static Map<String, GameState> map = new HashMap<String, GameState>();
    
    private GameStateManager() {}
   
	public static void register( String key, GameState state )
	{
		map.put( key, state );
	}
   
	public static GameState getState( String key )
	{
	    try {
            if (map.get(key) == null)
                Class.forName("eu.elrovio.dai.gameplay.states."+key);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } //initializes static blocks that register the classes.
		// Returns null if no class of that name exists, or if its initializer registered nothing
		// under this key.
		return map.get( key );
	}


}

/*
 * Singleton main game state, created and registered under the name "MainState" when its class is
 * initialized.
 */
package eu.elrovio.dai.gameplay.states;

public class MainState extends GameState {

    private static MainState mainInstance = new MainState();
    
    static {
        GameStateManager.register("MainState", mainInstance);
    }
    
    public static GameState getInstance()
    {
        return MainState.mainInstance;
    }
    
    private MainState()
    {
      
    }
}

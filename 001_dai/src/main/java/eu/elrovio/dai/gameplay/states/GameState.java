package eu.elrovio.dai.gameplay.states;

/**
 * El estado de juego.
 */
public abstract class GameState {
    
    ///////CACHEO\\\\\\\
    
    protected static GameState instance;
    
    /**
     * This is static, so calls resolve by declared type. MainState.getInstance() hides it rather
     * than overriding it.
     */
    public static GameState getInstance()
    {
        return instance;
    }
    

}

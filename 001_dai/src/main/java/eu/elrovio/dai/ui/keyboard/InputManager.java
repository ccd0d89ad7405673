package eu.elrovio.dai.ui.keyboard;

import eu.elrovio.dai.gameplay.controller.actions.ControllerAction;
import eu.elrovio.dai.gameplay.states.GameState;
import eu.elrovio.dai.gameplay.states.GameStateManager;

import java.awt.event.InputEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

/**
 * Responsable de manejar la entrada de teclado.
 * Tiene la información sobre mapeos de teclado a acciones del controlador,
 * para cada estado del juego.
 *
 */
public class InputManager
{

    /**
     * Modifier codes used only by translateModifiers.
     */
    public static final int NONE = 0;
    public static final int SHIFT = 1;
    public static final int ALT = 2;
    public static final int CONTROL = 3;
    private static final int NUM_KEY_CODES = 600;
    private static final int NUM_MODIFIERS = 4;

    private static InputManager instance;
    

    /**
     * Key, then exact state class, then action class. All instances of one state class share the
     * same mappings.
     */
    private Map<KeyDescriptor, Map<Class<GameState>, Class<ControllerAction>>> mapping = new HashMap<KeyDescriptor, Map<Class<GameState>, Class<ControllerAction>>>();

    private InputManager()
    {
        // An exception stops loading at the failing entry. Mappings read before it stay in place.
        try {
            List<ActionMapping> theMappings = ActionMapping.readMappings();
            for (ActionMapping m : theMappings)
            {
                mapAction(m);
            }
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    public static InputManager getInstance()
    {
        // Built on the first call, which is when the keymap is read.
        if (instance == null) instance = new InputManager();
        return instance;
    }
    
    /**
     * Mapea una tecla a una acción del controlador para un determinado estado del juego.
     * @param desc KeyDescriptor representando la(s) tecla(s) que lanzan la acción. 
     * @param state El estado del juego en el que se admite esta acción (y no otras).
     * @param actionClass La clase de la acción concreta que se lanza.
     */
    public void mapAction(KeyDescriptor desc, GameState state,
            Class actionClass) {
        // A later mapping for the same key and state class replaces the earlier one. A null state
        // throws NullPointerException.
        if (mapping.get(desc) == null) mapping.put(desc, new HashMap<Class<GameState>, Class<ControllerAction>>());
        Class stateClass = state.getClass();
        mapping.get(desc).put(stateClass, actionClass);
    }
    
    public void mapAction( ActionMapping am ) throws ClassNotFoundException
    {
        // The action name must be a fully qualified class name. The state name must resolve
        // through GameStateManager.
        mapAction(am.getKeyDescriptor(),
                GameStateManager.getState(am.getStateName()),
                Class.forName(am.getActionName()));
    }
    
    @SuppressWarnings("unchecked")
    public Class<ControllerAction> getKeyAction(KeyDescriptor desc, GameState currentState)
    {
       Map intermMap = null;
       // Returns null when the key is unmapped or has no entry for this exact state class.
       // Subclasses do not inherit mappings.
       if ( (intermMap = mapping.get(desc)) != null)
       {
           Class c = currentState.getClass();
           return (Class<ControllerAction>) intermMap.get(c);
       } else {
           return null;
       }
        
    }
    
    public boolean isMapped( KeyDescriptor kd )
    {
        // True if the key is mapped in any state.
        return mapping.get(kd) != null;
    }
    
    
    /**
     * Traduce de los códigos de modificadores que se suelen utilizar
     * a nuestro número artificial que utilizamos en el mapping de teclas.
     */
    private int translateModifiers( int modifiers )
    {
        int modifier = InputManager.NONE;
        // Only one modifier is kept: Shift wins over Alt, Alt over Control. For example,
        // Shift+Ctrl gives SHIFT.
        if ( (modifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) modifier = InputManager.SHIFT;
        else if ( (modifiers & InputEvent.ALT_DOWN_MASK) == InputEvent.ALT_DOWN_MASK) modifier = InputManager.ALT;
        else if ( (modifiers & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) modifier = InputManager.CONTROL;
        return modifier;
    }
}

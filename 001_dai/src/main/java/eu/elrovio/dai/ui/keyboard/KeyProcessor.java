package eu.elrovio.dai.ui.keyboard;

import eu.elrovio.dai.gameplay.controller.actions.ControllerAction;
import eu.elrovio.dai.gameplay.controller.actions.ControllerActionProcessor;
import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.states.GameState;
import eu.elrovio.dai.gameplay.states.MainState;
import eu.elrovio.dai.gameplay.world.GameWorld;

import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;

/**
 * La clase encargada de procesar las teclas. Cada tecla pulsada se traduce,
 * según el estado actual del juego, en una acción del controlador que se
 * construye y se procesa.
 * 
 * @see ControllerAction
 */
public class KeyProcessor
{

    /**
     * Passed to every action so it can act on the world and player.
     */
    private GameWorld world;

    private GameState currentState;

    public KeyProcessor(GameWorld world)
    {
        this.world = world;
        // Also triggers MainState's static registration.
        this.currentState = MainState.getInstance();
    }

    /**
     * Maneja los eventos producidos por el teclado para el juego.
     * Si la tecla tiene una acción asociada en el estado actual, la ejecuta
     * y consume el evento.
     */
    public void keyPressed(KeyEvent e)
    {

        Class<ControllerAction> classAction = InputManager.getInstance()
                .getKeyAction(new KeyDescriptor(e), getCurrentState());
        if (classAction != null)
        {
            processAction(classAction);
            // Consumed only when a mapping exists. Failures inside processAction are printed, so
            // the event is still consumed.
            e.consume();
        }

    }

    public void processAction(Class<ControllerAction> classAction)
    {

        try
        {
            // Each action class needs a public constructor taking (KeyProcessor, GameWorld,
            // AliveEntity). Otherwise the exception is printed and nothing runs.
            Constructor<ControllerAction> cons = classAction.getConstructor(
                    KeyProcessor.class, GameWorld.class, AliveEntity.class);
            ControllerAction action = cons.newInstance(this, world, world.getPlayerCharacter() );
            ControllerActionProcessor.process(action);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }

    public boolean isGameListening()
    {
        return true;
    }

    public GameState getCurrentState()
    {
        return currentState;
    }

    public void setState(GameState gs)
    {
        // Later keys are looked up under this state's class.
        this.currentState = gs;
    }
}

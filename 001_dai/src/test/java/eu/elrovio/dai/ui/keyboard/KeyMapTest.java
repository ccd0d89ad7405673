/*
 * Checks the key map that ActionMapping reads: how many mappings it holds, that every state and
 * action they name resolves, that chosen keys give the expected action class in a given state, and
 * that key descriptors survive a round trip through their text form.
 */
package eu.elrovio.dai.ui.keyboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import eu.elrovio.dai.gameplay.controller.actions.direction.ConfirmSouthWestAction;
import eu.elrovio.dai.gameplay.controller.actions.movement.MoveNorthAction;
import eu.elrovio.dai.gameplay.controller.actions.movement.MoveSouthEastAction;
import eu.elrovio.dai.gameplay.controller.actions.stairs.GoUpstairsAction;
import eu.elrovio.dai.gameplay.states.GameStateManager;
import eu.elrovio.dai.gameplay.states.MainState;
import eu.elrovio.dai.gameplay.states.WhichDirectionState;

import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.jupiter.api.Test;

public class KeyMapTest {

    @Test
    public void everyMappingNamesAStateAndAnActionAndKeysResolve() throws Exception {
        List<ActionMapping> mappings = ActionMapping.readMappings();
        assertEquals(60, mappings.size());
        for (ActionMapping m : mappings) {
            assertNotNull(GameStateManager.getState(m.getStateName()), m.getStateName());
            // Class.forName throws if a named action class cannot be loaded, and that fails the
            // test.
            Class.forName(m.getActionName());
        }
        InputManager im = InputManager.getInstance();
        WhichDirectionState which = (WhichDirectionState) GameStateManager.getState("WhichDirectionState");
        assertEquals(MoveNorthAction.class, im.getKeyAction(new KeyDescriptor(KeyEvent.VK_UP), MainState.getInstance()));
        // The arrow key and the keypad arrow both lead to the same move.
        assertEquals(MoveNorthAction.class, im.getKeyAction(new KeyDescriptor(KeyEvent.VK_KP_UP), MainState.getInstance()));
        assertEquals(MoveSouthEastAction.class, im.getKeyAction(new KeyDescriptor('n'), MainState.getInstance()));
        assertEquals(GoUpstairsAction.class, im.getKeyAction(new KeyDescriptor('<'), MainState.getInstance()));
        // The lookup depends on the state: here '1' is asked of WhichDirectionState, not of
        // MainState.
        assertEquals(ConfirmSouthWestAction.class, im.getKeyAction(new KeyDescriptor('1'), which));
    }

    @Test
    public void writtenKeysReadBackAsTheSameKeys() throws Exception {
        // toString is what writeMappings puts in the keyStroke attribute.
        for (ActionMapping m : ActionMapping.readMappings()) {
            KeyDescriptor k = m.getKeyDescriptor();
            // The text form doubles as the failure message, so a failure shows which key broke.
            assertEquals(k, new KeyDescriptor(k.toString()), k.toString());
        }
        KeyDescriptor ctrlPageUp = new KeyDescriptor(KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED, false, true);
        // Built from a key code with CHAR_UNDEFINED, so the text form has to carry a key without a
        // character together with its flags.
        assertEquals(ctrlPageUp, new KeyDescriptor(ctrlPageUp.toString()));
    }

    @Test
    public void ctrlWithALetterMatchesTheCtrlMapping() {
        // Pressing Ctrl+K delivers the control character 0x0B, not 'k'.
        KeyEvent ctrlK = new KeyEvent(new javax.swing.JPanel(), KeyEvent.KEY_PRESSED, 0,
                KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_K, (char) 11);
        // The descriptor built from the event has to equal the one parsed from "Ctrl+k", whose
        // letter is lower case.
        assertEquals(new KeyDescriptor("Ctrl+k"), new KeyDescriptor(ctrlK));
    }

}

/*
 * Starts a playable test session: it builds a game world with a test dungeon, places a player
 * character on a random non-wall cell of level 0 of "TD", and shows that level in a simulated
 * ASCII display inside a frame. Key presses flow from the frame's listener through a key receiver
 * to a key processor bound to the world, and the receiver also observes the player character. The
 * world thread is started last, after the display, input, sight rule and the player's seen cells
 * are in place.
 */
package eu.elrovio.dai.gameplay;

import eu.elrovio.dai.fov.UniversalLOS;
import eu.elrovio.dai.gameplay.actions.movement.StandardPassabilityCriterion;
import eu.elrovio.dai.gameplay.entities.PlayerCharacter;
import eu.elrovio.dai.gameplay.entities.factory.EntityFactory;
import eu.elrovio.dai.gameplay.world.GameWorld;
import eu.elrovio.dai.ui.keyboard.DaiKeyListener;
import eu.elrovio.dai.ui.keyboard.EventDispatcher;
import eu.elrovio.dai.ui.keyboard.KeyProcessor;
import eu.elrovio.dai.ui.keyboard.KeyReceiver;
import eu.elrovio.dai.ui.keyboard.RealKeyReceiver;
import eu.elrovio.dai.ui.simascii.SimulatedAsciiDisplay;
import eu.elrovio.dai.ui.wrapper.Display;
import eu.elrovio.dai.ui.wrapper.DisplayFrame;
import eu.elrovio.dai.util.Roll;
import eu.elrovio.dai.world.gen.LevelGenerator;
import eu.elrovio.dai.world.level.Level;

import java.awt.KeyboardFocusManager;

public class TestGameplay 
	{
	public static void main(String[] args)
		{
		GameWorld gw = new GameWorld();
		
		gw.generateTestDungeon();
		Level l = gw.getLevel("TD",0);
		
		PlayerCharacter pc = EntityFactory.createPlayerCharacter();
		pc.setPassabilityCriterion(new StandardPassabilityCriterion());
		pc.setProperty("monster_action", "idle", 10L);
		gw.setPlayerCharacter(pc);
		
		int row = -1;
		int col = -1;
		
		//Pick a random starting cell that is not a wall
		do
			{
			// Only the first item in the chosen cell is compared with WALL, and the draw repeats
			// until that item is not a wall.
			row = Roll.randomInt(l.getRows() - 1);
			col = Roll.randomInt(l.getCols() - 1);
			}
		while (l.get(row, col).get(0).equals(LevelGenerator.WALL));
		
		l.addEntity(pc, row, col);
		pc.setPosition(row,col);
		
		Display display = new SimulatedAsciiDisplay();
		
		display.setSize(25, 80);
		
		display.setLevel(l);
		DisplayFrame frame = new DisplayFrame(display);
		
		gw.addObserver(frame);
		
		gw.setActiveLevel(l);
		
		KeyProcessor keyProc = new KeyProcessor(gw);
		KeyReceiver receiver = new RealKeyReceiver(keyProc);
		DaiKeyListener listener = new DaiKeyListener(receiver);
		pc.addObserver((RealKeyReceiver)receiver);
		// With UniversalLOS, updateSeen treats every cell as in sight.
		pc.setLOSCriterion(new UniversalLOS());
		pc.updateSeen(l);
		frame.addKeyListener(listener);
		
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		manager.addKeyEventDispatcher(new EventDispatcher(frame, manager));
		
		gw.getGameWorldThread().start();
		
		}
	
	}

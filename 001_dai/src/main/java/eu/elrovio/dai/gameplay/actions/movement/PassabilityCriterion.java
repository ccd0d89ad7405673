/*
 * Decides whether a given level cell can be entered.
 */
package eu.elrovio.dai.gameplay.actions.movement;

import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.level.Level;

public interface PassabilityCriterion {

	public boolean isPassable(Level l, Position p);
	
	
}

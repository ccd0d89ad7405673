/*
 * Decides whether a target cell is visible from a source cell on a level.
 */
package eu.elrovio.dai.fov;

import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.level.Level;

public interface LOSCriterion
	{
	public boolean isInLOS(Level l, Position source, Position target);
	}

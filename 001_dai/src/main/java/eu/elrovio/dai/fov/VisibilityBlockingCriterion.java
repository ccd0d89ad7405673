/*
 * Decides whether a single cell on a level stops line of sight.
 */
package eu.elrovio.dai.fov;

import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.level.Level;

public interface VisibilityBlockingCriterion 
	{
	public boolean blocksVision(Level l, Position p);
	}

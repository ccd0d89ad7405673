/*
 * Line-of-sight rule that reports every target as visible from any source, whatever the level
 * holds.
 */
package eu.elrovio.dai.fov;

import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.level.Level;

public class UniversalLOS implements LOSCriterion {

	@Override
	public boolean isInLOS(Level l, Position source, Position target) {
		return true;
	}

}

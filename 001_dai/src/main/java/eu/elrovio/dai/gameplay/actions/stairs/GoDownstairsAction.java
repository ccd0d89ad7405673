/*
 * Selects only stairs that lead down; the inherited execute does the actual level change.
 */
package eu.elrovio.dai.gameplay.actions.stairs;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;

public class GoDownstairsAction extends UseStairsAction {

	public GoDownstairsAction(GameWorld world, AliveEntity entity) {
		super(world, entity);
	}

	public boolean isUp() {
		return false;
	}

}

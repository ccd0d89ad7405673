/*
 * Selects only stairs that lead up; the inherited execute does the actual level change.
 */
package eu.elrovio.dai.gameplay.actions.stairs;

import eu.elrovio.dai.gameplay.entities.AliveEntity;
import eu.elrovio.dai.gameplay.world.GameWorld;

public class GoUpstairsAction extends UseStairsAction {

	public GoUpstairsAction(GameWorld world, AliveEntity entity) {
		super(world, entity);
	}

	public boolean isUp() {
		return true;
	}

}

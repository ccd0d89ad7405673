/*
 * Treats a cell as passable unless its contents include a wall or a closed door; the cell is
 * looked up by row and column.
 */
package eu.elrovio.dai.gameplay.actions.movement;

import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.gen.LevelGenerator;
import eu.elrovio.dai.world.level.Level;

public class StandardPassabilityCriterion implements PassabilityCriterion {

	public boolean isPassable(Level l, Position p) {
		//record could contain a closed door
		return !l.get(p.getRow(),p.getCol()).contains(LevelGenerator.WALL) && !l.get(p.getRow(),p.getCol()).contains(LevelGenerator.CLOSED_DOOR);
	}
	
}

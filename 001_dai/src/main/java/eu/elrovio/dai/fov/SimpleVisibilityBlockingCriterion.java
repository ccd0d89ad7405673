/*
 * Treats a cell as blocking sight when its contents include a wall or a closed door; open doors
 * and all other contents let sight through.
 */
package eu.elrovio.dai.fov;

import eu.elrovio.dai.util.Position;
import eu.elrovio.dai.world.gen.LevelGenerator;
import eu.elrovio.dai.world.level.Level;

public class SimpleVisibilityBlockingCriterion implements
		VisibilityBlockingCriterion 
	{

	@Override
	public boolean blocksVision(Level l, Position p) 
		{
		if (l.get(p).contains(LevelGenerator.WALL) || l.get(p).contains(LevelGenerator.CLOSED_DOOR))
			return true;
		return false;
		}

	}

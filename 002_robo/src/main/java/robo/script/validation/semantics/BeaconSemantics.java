/*
 * Tests whether any map beacon lies near the point given by the literal's first two parameters.
 * Negation inverts the result.
 */
package robo.script.validation.semantics;

import java.util.ArrayList;

import robo.script.validation.Literal;
import robo.world.TileMap;
import robo.world.World;

public class BeaconSemantics implements WorldLiteralSemantics {

	@Override
	public boolean match(String name) {
		return "beacon".equals(name);
	}

	@Override
	public boolean eval(Literal lit, World w) {
		ArrayList<TileMap.Beacon> beacons = w.getMap().getBeacons();
		boolean negated = lit.isNegated();
		boolean beaconEval = false;

		int arity = lit.getParameters().length;
		// A third parameter widens the match to a square of that radius, so a beacon at (5,3)
		// satisfies beacon(4,4,1) but not beacon(4,4).
		int radius = arity == 3 ? lit.param(2) : 0;

		for (TileMap.Beacon beacon : beacons) {
			if (Math.abs(beacon.getX() - lit.param(0)) <= radius
					&& Math.abs(beacon.getY() - lit.param(1)) <= radius) {
				beaconEval = true;
				break;
			}
		}

		return negated ^ beaconEval;
	}

}

/*
 * Reads the robot's beacon flag from the world and inverts it when the literal is negated; the
 * parameters are not read.
 */
package robo.script.validation.semantics;

import robo.script.validation.Literal;
import robo.world.World;

public class RobotHasBeaconSemantics implements WorldLiteralSemantics {

	@Override
	public boolean match(String name) {
		return "robotHasBeacon".equals(name);
	}

	@Override
	public boolean eval(Literal lit, World w) {
		return lit.isNegated() ^ w.getRobot().hasBeacon();
	}

}

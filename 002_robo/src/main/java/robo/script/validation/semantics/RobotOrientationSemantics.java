/*
 * Compares the robot's orientation with the direction named in the literal. Negation inverts the
 * result.
 */
package robo.script.validation.semantics;

import java.util.regex.Pattern;

import robo.script.validation.Literal;
import robo.world.World;

public class RobotOrientationSemantics implements WorldLiteralSemantics {

	private static final Pattern pattern = Pattern
			.compile("robotIs(North|East|South|West)");

	@Override
	public boolean match(String name) {
		return pattern.matcher(name).find();
	}

	@Override
	public boolean eval(Literal lit, World w) {
		// Skipping the seven characters of "robotIs" leaves the direction, so robotIsWest gives
		// West.
		String ori = lit.getObject().substring(7);
		return lit.isNegated() ^ w.getRobot().hasOrientation(ori);
	}

}

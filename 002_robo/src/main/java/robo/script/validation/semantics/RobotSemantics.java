/*
 * Tests the robot's position against the literal's first two parameters.
 */
package robo.script.validation.semantics;

import robo.script.validation.Literal;
import robo.world.Robot;
import robo.world.World;

public class RobotSemantics implements WorldLiteralSemantics {

	@Override
	public boolean match(String name) {
		return "robot".equals(name);
	}

	@Override
	public boolean eval(Literal lit, World w) {
		Robot robot = w.getRobot();
		int arity = lit.getParameters().length;
		// Without a third parameter the radius is 0, so the robot must be on that exact tile; a
		// robot at (2,2) satisfies robot(3,3,1).
		int radius = arity == 3 ? lit.param(2) : 0;

		return lit.isNegated() ^
				(Math.abs(robot.getX() - lit.param(0)) <= radius &&
				Math.abs(robot.getY() - lit.param(1)) <= radius);
	}

}

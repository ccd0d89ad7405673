/*
 * Makes the "white" literal true when the map tile at the first two parameters is painted white.
 * Negation inverts the result.
 */
package robo.script.validation.semantics;

import robo.script.validation.Literal;
import robo.world.World;

public class WhiteSemantics implements WorldLiteralSemantics {

	@Override
	public boolean match(String name) {
		return "white".equals(name);
	}

	@Override
	public boolean eval(Literal lit, World w) {
		return lit.isNegated() ^
				w.getMap().isPaintedWhite(lit.param(0), lit.param(1));
	}

}

/*
 * Makes the "black" literal true when the map tile at the first two parameters is painted black.
 * Negation inverts the result.
 */
package robo.script.validation.semantics;

import robo.script.validation.Literal;
import robo.world.World;

public class BlackSemantics implements WorldLiteralSemantics {

	@Override
	public boolean match(String name) {
		return "black".equals(name);
	}

	@Override
	public boolean eval(Literal lit, World w) {
		return lit.isNegated() ^
				w.getMap().isPaintedBlack(lit.param(0), lit.param(1));
	}

}

package robo.script.validation.semantics;

import robo.script.validation.Literal;
import robo.world.World;

/**
 * Implements the semantics for world literals, in which the
 * application object is a robo.world.World instance.
 */
public interface WorldLiteralSemantics extends LiteralSemantics<World> {

	/**
	 * Redeclares the inherited methods with the resource type fixed to World.
	 */
	@Override
	public boolean match(String name);

	@Override
	public boolean eval(Literal lit, World world);
}

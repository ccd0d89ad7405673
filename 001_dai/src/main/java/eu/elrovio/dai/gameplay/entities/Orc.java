/*
 * Draws an orc as a green 'o' and otherwise behaves exactly as Humanoid, whose handler it calls
 * unchanged.
 */
package eu.elrovio.dai.gameplay.entities;

import eu.elrovio.dai.gameplay.world.GameWorld;

import java.awt.Color;

public class Orc extends Humanoid
{

	public Orc()
	{
		this.c='o';
		this.color=Color.GREEN;
	}

	
	public Orc(char c, Color color)
	{
		super(c,color);
	}

	
	public void update(PropertyEntry pe, GameWorld world)
	{
		super.update(pe,world);
	}
	
}

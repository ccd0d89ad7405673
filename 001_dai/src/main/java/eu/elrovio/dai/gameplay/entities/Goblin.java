package eu.elrovio.dai.gameplay.entities;

import java.awt.Color;

public class Goblin extends Humanoid
{

	/**
	 * A default goblin is drawn as a blue 'g'.
	 */
	public Goblin()
	{
		this.c='g';
		this.color=Color.BLUE;
	}

	public Goblin(char c, Color color)
	{
		super(c,color);
	}


	
}

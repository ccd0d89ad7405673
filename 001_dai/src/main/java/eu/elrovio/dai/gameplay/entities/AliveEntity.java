package eu.elrovio.dai.gameplay.entities;

import eu.elrovio.dai.fov.LOSCriterion;
import eu.elrovio.dai.gameplay.actions.movement.PassabilityCriterion;

import java.awt.Color;

/**
 * Base for entities that act and move. Each one carries its own rules for which blocks it can pass
 * and where it can see from.
 */
public abstract class AliveEntity extends Entity 
{
	
	protected String name;
	
	protected int speed;


	/**
	 * Both criteria stay null until they are set; no constructor assigns them. Speed likewise
	 * stays 0 until setSpeed is called.
	 */
	private PassabilityCriterion pasCriterion;
	private LOSCriterion losCriterion;

	public AliveEntity()
	{
		
	}

	public AliveEntity(char c, Color color)
	{
		super(c,color);

	}


	public int getSpeed()
	{
		return speed;
	}


	/**
	 * Devuelve el PassabilityCriterion que indica qué Blocks son transitables y cuáles no lo son.
	 * @return El PassabilityCriterion.
	 */
	public PassabilityCriterion getPassabilityCriterion()
	{
		return pasCriterion;
	}

	/**
	 * Establece el PassabilityCriterion que indica qué Blocks son transitables y cuáles no lo son.
	 */
	public void setPassabilityCriterion(PassabilityCriterion pc)
	{
		pasCriterion = pc;
	}

	/**
	 * Devuelve el LOSCriterion que indica desde dónde se puede ver y desde dónde no.
	 * (no puede mirarse desde paredes sólidas, por ejemplo)
	 * @return El LOSCriterion.
	 */
	public LOSCriterion getLOSCriterion()
	{
		return losCriterion;
	}



	/**
	 * Establece el LOSCriterion que indica desde dónde se puede ver y desde dónde no.
	 * (no puede mirarse desde paredes sólidas, por ejemplo)
	 */
	public void setLOSCriterion(LOSCriterion lc)
	{
		losCriterion = lc;
	}



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
}

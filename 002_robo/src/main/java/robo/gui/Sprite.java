package robo.gui;

import java.awt.Image;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Animated object in world coordinates; moves and rotations are queued as pending amounts and
 * played out in update at the sprite's velocity; under and over sprites are updated along with it.
 */
public class Sprite implements Cloneable
{

	protected Animation anim;	/* visual représentatoin de l'objet */

	private ArrayList<Sprite> underSprites;
	private ArrayList<Sprite> overSprites;
	
	private List<DelayedTransForm> delayedTransForms;
	private List<DelayedAnimationResume> delayedAnimationResumes;
	private List<DelayedSetAnimation> delayedSetAnimations;
	
	private double x;  		/* position x en coord monde */
	private double y;  		/* position y en coord monde */

	private double vX; 		/* vélocité x */
	private double vY; 		/* vélocité y */
	
	/**
	 * The sign gives the direction; applyTransforms drains these toward zero at most velocity
	 * times deltaT per update.
	 */
	private double stackX;	// pending displacement, applied progressively in update
	private double stackY;
	private double stackTheta;
	
	private double theta; 
	private double vTheta; 

	private boolean paused;
	
	
    /**
     * Crée une nouvelle sprite.
     * @param anim L'animation associée à la sprite
     */
    
    public Sprite(Animation anim) 
    {
        this.anim = anim;
    	// Vector is a synchronized list; setAnimation(long, ...) and transform(long, ...) add
    	// while holding the list's lock, and update iterates under that same lock.
    	this.delayedTransForms = new Vector<DelayedTransForm>(); 
    	this.delayedAnimationResumes = new Vector<DelayedAnimationResume>(); 
    	this.delayedSetAnimations = new Vector<DelayedSetAnimation>(); 
    }

    

    /**
     * Créee une nouvelle sprite.
     * @param anim L'animation associée à la sprite
     * @param x position en x initiale en coord monde
     * @param y position en y initiale en coord monde
     **/
    public Sprite(Animation anim,double x, double y)
    {
    	this(anim,x,y,0.0,0.0,0.0,0.0);
    }

    /**
     * Créee une nouvelle sprite.
     * @param anim L'animation associée à la sprite
     * @param x position en x initiale en coord monde
     * @param y position en y initiale en coord monde
     * @param theta orientation
     **/
    public Sprite(Animation anim,double x, double y, double theta)
    {
    	this(anim,x,y,theta,0.0,0.0,0.0);
    }


    /**
     * Créee une nouvelle sprite.
     * @param anim L'animation associée à la sprite
     * @param x position en x initiale en coord monde
     * @param y position en y initiale en coord monde
     * @param theta orientation
     * @param vX velocity along the X axis
     * @param vY velocity along the Y axis
     * @param vTheta rotation speed
     **/
    public Sprite(Animation anim,double x, double y, double theta, double vX, double vY, double vTheta) {
        this.anim = anim;
        this.x = x;
        this.y = y;
        this.theta = theta;
        this.vX = vX;
        this.vY = vY;
        this.vTheta = vTheta;
        
    	this.delayedTransForms = new Vector<DelayedTransForm>(); 
    	this.delayedAnimationResumes = new Vector<DelayedAnimationResume>(); 
    	this.delayedSetAnimations = new Vector<DelayedSetAnimation>(); 
    }

    /**
     * Obtenir la position horizontale.
     * @return position x en coord monde
     */
    public double getX() {
        return x;
    }
    /**
     * Obtenir la position verticale.
     * @return position y en coord monde
     */
    public double getY() {
        return y;
    }
    
    public void setX(double x)
    {
    	this.x=x;
    }
    public void setY(double y)
    {
    	this.y=y;
    }

    /** 
     * Obtenir la largeur de l'image associée à la sprite.
     * @return La largeur de la sprite
     */
    public int getWidth() {
        return anim.getImage().getWidth(null);
    }
    /**
     *  Obtenir la hauteur de l'image associée à la sprite.
     * @return La hauteur de la sprite.
     */
    public int getHeight() {
        return anim.getImage().getHeight(null);
    }
    
    public double getVelocityX()
    {
    	return vX;
    }
    
    public double getVelocityY()
    {
    	return vY;
    }
    
    public double getVelocityTheta()
    {
    	return vTheta;
    }
    
    public void setVelocityX(double dx)
    {
    	this.vX = dx;
    }
    
    public void setVelocityY(double dy)
    {
    	this.vY = dy;
    }

    public void setVelocityTheta(double vTheta)
    {
    	this.vTheta = vTheta;
    }
    
    /**
     * Obtenir l'image associée à la sprite actuelle.
     * @return L'image  associée à la sprite actuelle.
     */
    public Image getImage() {
        return anim.getImage();
    }
    
    public Animation getAnimation()
    {
    	return this.anim;
    }
    
    /** arrêter l'animation en cours et démarrer l'animation anim
     * 
     * @param anim
     */
    public void setAnimation(Animation anim)
    {
    	this.anim=null; // kill old
    	this.anim=anim; // new
    }
    
    public void setAnimation(long delay, Animation anim)
    {
    	synchronized (delayedSetAnimations)
    	{
    		this.delayedSetAnimations.add(new DelayedSetAnimation(delay,anim));
    	}
    }
    
    public double getTheta()
    {
    	return this.theta;
    }
    
    public void setTheta(double theta)
    {
    	this.theta = theta;
    }
    
    public ArrayList<Sprite> getOverSprites()
    {
    	return this.overSprites;
    }
    
    public ArrayList<Sprite> getUnderSprites()
    {
    	return this.underSprites;
    }
    

    /** Move the sprite horizontally
     * 
     * @param dx horizontal displacement
     */
    public void moveX(double dx)
    {
    	// Only accumulates; x changes during update, and never while vX is zero.
    	this.stackX+=dx;
    }

    /** Move the sprite vertically
     * 
     * @param dy vertical displacement
     */
    public void moveY(double dy)
    {
    	this.stackY+=dy;
    }
    
    /** Rotate the sprite 
     * 
     * @param dTheta rotation
     */
    public void rotate(double dTheta)
    {
    	this.stackTheta+=dTheta;
    }
    
    public void transform(double moveX, double moveY, double rotate)
    {
    	moveX(moveX);
    	moveY(moveY);
    	rotate(rotate);
    }
    

    /**
     * The delay counts down by deltaT in each update; once it reaches zero or below, the amounts
     * join the pending displacement and are played out like moveX, moveY and rotate.
     */
    public void transform(long delay, double moveX, double moveY, double rotate)
    {
    	synchronized (this.delayedTransForms)
    	{
    		this.delayedTransForms.add(new DelayedTransForm(delay,moveX,moveY,rotate));
    	}
    }
    
    public void addOverSprite(Sprite s)
    {
    	if (this.overSprites==null)
    		this.overSprites = new ArrayList<Sprite>();
    	this.overSprites.add(s);
    }
    
    public void addUnderSprite(Sprite s)
    {
    	if (this.underSprites==null)
    		this.underSprites = new ArrayList<Sprite>();
    	this.underSprites.add(s);
    }

    public void pause()
    {
    	this.paused = true;
    	this.anim.pause();
    }
    
    public void resume()
    {
    	this.paused = false;
    	this.anim.resume();
    }
    
    public void resume(long delay)
    {
    	this.delayedAnimationResumes.add(new DelayedAnimationResume(delay));
    }

    
    /** stops all pending movements and delayed animation changes
     * 
     */
    public void stop()
    {
    	// Delayed resumes and velocities are kept.
    	this.stackTheta=0;
    	this.stackY=0;
    	this.stackX=0;
    	this.delayedTransForms.clear();
    	this.delayedSetAnimations.clear();
    }
    
    /** scales position, velocity and pending displacement by k
     * 
     * @param k scale factor
     */
    public void scale(double k)
    {
    	// Rotation and its pending amount are left unscaled.
    	this.x*=k;
    	this.y*=k;
    	this.vX*=k;
    	this.vY*=k;
    	this.stackX*=k;
    	this.stackY*=k;
    }
    
    /**
     * Met à jour la position de la sprite.
     * @param deltaT temps écoulé depuis le dernier appel à update
     */
    public void update(long deltaT) 
    {
    	// update time-delayed actions, if needed
    	LinkedList<Object> lt = new LinkedList<Object>();
    	// Delayed resumes count down while paused too, as they are what ends a pause.
    	synchronized (this.delayedAnimationResumes)
    	{
	    	for (DelayedAnimationResume dar : this.delayedAnimationResumes)
	    	{
	    		long rem = dar.delay-deltaT;
	    		
	    		if (rem<=0) // time to resume
	    		{
	    			this.paused = false;
	    			this.anim.resume();
	    			lt.add(dar);
	    		}
	    		else
	    			dar.delay=rem;
	    	}
    	}
    	this.delayedAnimationResumes.removeAll(lt);

    	// While paused, the animation, the other delayed actions and the pending displacement do
    	// not advance; child sprites are still updated below.
    	if (!this.paused)
    	{
	    	anim.update(deltaT);
	    	
	    	lt.clear();
	    	synchronized (this.delayedTransForms)
	    	{
		    	for (DelayedTransForm tx : this.delayedTransForms)
		    	{
		    		// E.g. delay 100 and deltaT 30 leave 70; a next deltaT of 80 gives -10 and
		    		// fires. The overshoot is not carried over.
		    		long rem = tx.delay-deltaT;
		    		
		    		if (rem<=0) // time for a transform
		    		{
		    			this.stackX+=tx.moveX;
		    			this.stackY+=tx.moveY;
		    			this.stackTheta+=tx.rotation;
		    			lt.add(tx);
		    		}
		    		else
		    			tx.delay=rem;
		    	}
	    	}
	    	this.delayedTransForms.removeAll(lt);

	    	// Runs after the delayed transforms so those that fired this frame start moving in the
	    	// same update.
	    	applyTransforms(deltaT);
	    	
	    	
	    	lt.clear();
	    	synchronized (this.delayedSetAnimations)
	    	{
		    	for (DelayedSetAnimation dsa : this.delayedSetAnimations)
		    	{
		    		long rem = dsa.delay-deltaT;
		    		
		    		if (rem<=0) // time to change anim
		    		{
		    			// The new animation is first advanced on the next update.
		    			this.anim=dsa.animation;
		    			lt.add(dsa);
		    		}
		    		else
		    			dsa.delay=rem;
		    	}
	    	}
	    	this.delayedSetAnimations.removeAll(lt);

    	}
    	
        if (underSprites!=null)
        {
        	for (Sprite s : underSprites)
        		s.update(deltaT);
        }
    	
        if (overSprites!=null)
        {
        	for (Sprite s : overSprites)
        		s.update(deltaT);
        }
    } //update
    
    
    /**
     * Moves by at most velocity times deltaT toward each pending amount and never past it. E.g.
     * stackX 5, vX 2, deltaT 1: x gains 2, 2, then 1. With stackX -5, x loses 2, 2, then 1.
     */
    private void applyTransforms(long deltaT)
    {
    	if (this.stackX!=0)
    	{
    		double dx = this.vX*deltaT;
    		dx = this.stackX>0
    			? (this.stackX-dx>0? dx : this.stackX)
    			: (this.stackX+dx<0? -dx : this.stackX);
    		this.stackX -= dx;
    		this.x += dx;
    	}
    	if (this.stackY!=0)
    	{
    		double dy = this.vY*deltaT;
    		dy = this.stackY>0
    			? (this.stackY-dy>0? dy : this.stackY)
    			: (this.stackY+dy<0? -dy : this.stackY);
    		this.stackY -= dy;
    		this.y += dy;
    	}
    	
    	if (this.stackTheta!=0)
    	{
    		double dth = this.vTheta*deltaT;
    		dth = this.stackTheta>0
    			? (this.stackTheta-dth>0? dth : this.stackTheta)
    			: (this.stackTheta+dth<0? -dth : this.stackTheta);
    		this.stackTheta -= dth;
    		this.theta += dth;
    	}
    	
    }
    
    
    public Object clone()
    {
    	// Only the animation reference is carried over; position, velocity, child sprites and
    	// queued actions start empty.
    	return new Sprite(this.anim);
    }
    
    
	/**
	 * Queued transform; update lowers delay in place until it fires.
	 */
	private class DelayedTransForm
	{
		double moveX;
		double moveY;
		double rotation;
		long delay;
		
		public DelayedTransForm(long delay, double moveX, double moveY, double rotation)
		{
			this.delay=delay;
			this.moveX=moveX;
			this.moveY=moveY;
			this.rotation=rotation;
		}
	}
	
	private class DelayedAnimationResume
	{
		long delay;
		
		public DelayedAnimationResume(long delay)
		{
			this.delay=delay;
		}
	}
	
	private class DelayedSetAnimation
	{
		long delay;
		Animation animation;
		
		public DelayedSetAnimation(long delay, Animation animation)
		{
			this.delay=delay;
			this.animation=animation;
		}
	}
    
}

package robo.gui;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import robo.Controller;
import robo.util.ImageUtils;

/**
 A sprite or creature that performs an animation. The Animation class is useful for animating images 
 that change on a timed basis. This class can animate images that are offset from each other, such as 
 images on a large sprite sheet. <br> 
 A class can use this class by creating an instance of the Animation class, adding images (and timing) 
 to it, and then calling getImage() to get the image for the current time: 
 
 <pre><code> 
 	// Initialize animation (this may be done in the constructor of a sprite, for example).
 	animation = new Animation();
 	animation.addFrame(loadImage("image1.gif"), 50);        
 	animation.addFrame(loadImage("image2.gif"), 50);
 
 	// Update the animation (this may be done in a update() method, for example).
  	animation.update(elapsedTime);
 	
 	// Paint image (this may be done in a paintComponent() method, for example).
 	if (!animation.isStopped() && !animation.isPaused())
 		g.drawImage(animation.getImage(), (int)getX(), (int)getY(), this);
 </code></pre>
*/
public class Animation implements Cloneable { 
	/** Frames of the animation (instances of AnimFrame) */
    private ArrayList<AnimFrame> frames; 
	
    /** index of current frame */
    private int currFrameIndex;
    
    /** total time that this animation has been running */
    private long animTime;
    
    /** total time that it takes to run the animation (once) */
    private long totalDuration;
    
    /** whether this animation starts at a random point in time (used for large amount of animations like tiles) */
    private boolean randomStartIndex;
    
    /** whether this animation runs in an endless loop */
    private boolean looping;
    
    /** if the animation has been stopped (with the stop() method), but not started again */
    private boolean stopped;
    
    /** determines if this animation is paused. If yes, it will no be updated by calls to update() */
    private boolean paused;

    /** Used as unique ID to identify animations from images */
    private static int ID_COUNTER = 0;
        
    /** Unique ID of this Animation */
    private int ID;
    
    /**
        Creates a new Animation object with no frames.
    */
    public Animation() {
        // Starts with no frames and a total duration of 0, so each addFrame() call grows the
        // total.
        this(new ArrayList<AnimFrame>(), 0);
    }

    /**
        Creates a new Animation given the specified frames, and frame 
        duration. 
    */
    private Animation(ArrayList<AnimFrame> frames, long totalDuration) {
        this.frames = frames;
        this.totalDuration = totalDuration;
        ID = ID_COUNTER++;
    }
    
    /** 
     * Copy constructor 
     */
    public Animation(Animation animation) {
        // The frames list is shared with the source, not copied, so addFrame() on either instance
        // changes both.
        this.frames = animation.frames;
        this.totalDuration = animation.totalDuration;
        this.randomStartIndex = animation.randomStartIndex;
        this.looping = animation.looping;        
        
        // Picks a random frame and sets the time to that frame's share of the total. For example,
        // 4 frames over 400 with index 2 gives an animTime of 200. Frames are assumed to be of
        // equal length.
        if (randomStartIndex) {
        	currFrameIndex = (int) (Math.random() * frames.size());
        	animTime = currFrameIndex * totalDuration / frames.size();
        } 
        
        stopped = false;
        // The ID is kept, so equals() and hashCode() treat the copy and its source as the same
        // animation. The paused state is not carried over.
        ID = animation.ID; // reusing old ID
    }
    
    /**
     * Create an animation using the given single Image.
     */
    public Animation(Image image) {
    	frames = new ArrayList<AnimFrame>();
        // A single frame with a duration of 0. update() never advances an animation with fewer
        // than two frames.
        addFrame(image, 0);
    	looping = false;
    	stopped = true;
    	ID = ID_COUNTER++;
    }
    
    /**
     * Create an animation using the given filmstrip Image.
     * 
     * @param filmstrip the image from which the animation shall be created
     * @param frameCount the number of frames
     * @param totalDuration the total duration of the animation
     * @param looping whether the animation should loop
     */
    public Animation(Image filmstrip, int frameCount, long totalDuration, boolean looping) {
        this(filmstrip, frameCount, totalDuration, looping, false, true);
    }

    
    public Animation(Image filmstrip, int frameWidth, int frameHeight, long frameDuration, boolean looping, boolean randomStartIndex, boolean autoStart) {
    	// The frame count is the strip width divided by frameWidth. For example, width 256 with
    	// frameWidth 64 and frameDuration 100 gives 4 frames and a total of 400.
    	this(filmstrip, filmstrip.getWidth(null)/frameWidth, frameDuration*filmstrip.getWidth(null)/frameWidth, looping, randomStartIndex, autoStart);
    }
    
    public Animation(Image filmstrip, long frameDuration, boolean looping, boolean randomStartIndex, boolean autoStart) {
    	// Frames are taken as square, so each frame is as wide as the strip is high. For example,
    	// a 320x64 strip gives 5 frames.
    	this(filmstrip, filmstrip.getWidth(null)/filmstrip.getHeight(null), frameDuration*filmstrip.getWidth(null)/filmstrip.getHeight(null), looping, randomStartIndex, autoStart);
    }
    
    /**
     * Create an animation using the given filmstrip Image.
     * 
     * @param filmstrip the image from which the animation shall be created
     * @param frameCount number of frames 
     * @param totalDuration the total duration of the animation
     * @param looping whether the animation should loop
     * @param randomStartIndex whether the animation starts at a random position. This is especially useful 
     * for tiles which do not need a synchronized animation to get a good effect.
     */
    public Animation(Image filmstrip, int frameCount, long totalDuration, boolean looping, boolean randomStartIndex, boolean autoStart) {
    	
    	// convert filmstrip Image to a BufferedImage so that getSubimage() can be used.
    	GraphicsConfiguration gc = Controller.getInstance().getFrame().getGraphicsConfiguration();
    	// Needs the controller's frame to exist, because its graphics configuration is used here.
    	BufferedImage bi = 	gc.createCompatibleImage(filmstrip.getWidth(null), filmstrip.getHeight(null), Transparency.TRANSLUCENT);
    	Graphics2D big = bi.createGraphics();
    	big.drawImage(filmstrip, 0, 0, null);

    	// Guards the divisions below against a frame count of 0.
    	if (frameCount == 0) frameCount = 1;
        int fsW = filmstrip.getWidth(null), fsH = filmstrip.getHeight(null);
        // Both divisions truncate. Leftover pixels at the right edge are dropped. The remaining
        // time is lost too: 1000 over 3 frames gives 333 each, for a total of 999.
        int fW = fsW / frameCount;
        long fD = totalDuration / frameCount;
    	
    	frames = new ArrayList<AnimFrame>(frameCount);

    	int x = 0;
    	
        for (int i = 0; i < frameCount; i++) {       	        	
        	// getSubimage() shares its pixel data with bi, so each frame must be drawn into bi
        	// before this call.
        	Image dImg = bi.getSubimage(x, 0, fW, fsH);
            x += fW;
        	addFrame(dImg, fD);
        }
        big.dispose();
        
    	this.looping = looping;
    	this.randomStartIndex = randomStartIndex;
    	    	
    	if (randomStartIndex) {
    		currFrameIndex = (int) (Math.random() * frameCount);
    		// This is the start time of the chosen frame. It equals the previous frame's end time,
    		// and update() only moves past a frame once animTime exceeds its end time.
    		animTime = currFrameIndex * fD;
    	}
    	
    	stopped = !autoStart;
    	ID = ID_COUNTER++;
    }
    
    
    /**
     * Creates a reversed animation from the given animation (source).
     * The frames are the same, only their order is reversed.
     */
    public static Animation createReversed(Animation source) {
    	Animation revAni = new Animation(source);
    	// A fresh list is needed here, because the copy constructor shares the source's list and
    	// reversing into it would change the source.
    	revAni.frames = new ArrayList<AnimFrame>(source.frameCount());
    	// Reset because addFrame() adds each duration to the total.
    	revAni.totalDuration = 0;
    	revAni.ID = source.ID; // ID stays the same
    	
    	int n = source.frameCount();
    	// Every reversed frame gets the same average duration, so uneven source timings become
    	// even. The source needs at least one frame, or this division throws.
    	long frameTime = source.totalDuration/n;
    	

    	for (int i = n-1; i >= 0; i--) {
    		revAni.addFrame(source.getFrame(i).image, frameTime);
    	}

    	return revAni;
    }
    
    
    /**
     * Creates a copy of this Animation but using scaled frames.
     */
    public Animation createScaledInstance(GraphicsConfiguration gc, double scale) {
    	Animation scaledAnimation = new Animation(this);
    	// A new list leaves the source frames untouched. The end times are kept, so the timing
    	// matches the source.
    	scaledAnimation.frames = new ArrayList<AnimFrame>(frames.size());
    	scaledAnimation.ID = ID;
    	
    	for(AnimFrame f : frames) {
    		scaledAnimation.frames.add(new AnimFrame(ImageUtils.getScaledImage(gc, f.image, scale, scale), f.endTime));
    	}
    	
    	return scaledAnimation;
    }
    
    public int getID() {
    	return ID;
    }
    
    public long getTotalDuration() {
    	return totalDuration;
    }

    public boolean isLooping() {
    	return looping;
    }

    public void setLooping(boolean looping) {
    	this.looping = looping;
    }
    
    public boolean isStopped() {
    	return stopped;
    }
    
    public boolean isPaused() {
    	return paused;
    }

    public void setPaused(boolean paused) {
    	this.paused = paused;
    }
    
    public void pause() {
    	paused = true;
    }
    
    public void stop() {
    	stopped = true;
    }    
    
    public void resume() {
    	paused = false;
    }

    public boolean isRealAnimation() {
    	return frames.size() > 1;
    }
    
    public int frameCount() {
    	return frames.size();    	
    }
    
    @Override
	public Object clone() {
    	// The private constructor draws a new ID, so the clone is not equal to this animation. It
    	// shares the frame list but not the looping, stopped or random-start flags.
    	return new Animation(frames, totalDuration);
    }

    /**
        Adds an image to the animation with the specified
        duration (time to display the image).
    */
    public synchronized void addFrame(Image image, long duration) {
        // Frames store cumulative end times, not durations. Durations of 50 and 50 give end times
        // of 50 and 100.
        totalDuration += duration;
        frames.add(new AnimFrame(image, totalDuration));
    }

    /**
        Starts this animation over from the beginning.
    */
    public synchronized void start() {
        animTime = 0;
        currFrameIndex = 0;
        stopped = false;
    }

    /**
        Updates this animation's current image (frame), if 
        necessary.
    */
    public synchronized void update(long elapsedTime) {
        // A stopped animation still advances while looping is set.
        if (frames.size() > 1 && (looping || !stopped) && !paused) {  
            animTime += elapsedTime;            	
            	
            if (animTime >= totalDuration) {
                if (looping) {
                	// always at the first frame
                    animTime %= totalDuration;                                          
                    currFrameIndex = 0;
                } else {
                	// remain at last frame and stop animation
                	currFrameIndex = frames.size()-1;	// always at the last frame
                    stopped = true;
                }                       
            }
            // After a non-looping run ends, stopped is set, so the frame stays on the last one.
            if (looping || !stopped) {                        
                // Walks forward from the current frame. animTime is below the total here, so the
                // index stays in range. A time equal to a frame's end time keeps that frame.
                while (animTime > getFrame(currFrameIndex).endTime) {
                    currFrameIndex++;
                }                                                                
            }            
        }   
    }

    /**
        Gets this Animation's current image. Returns
        null if this animation has no images.
    */
    public synchronized Image getImage() {    	            
        if (frames.size() == 0) {           	
            return null;
        }
        else {
            return getFrame(currFrameIndex).image;
        }
    }

    private AnimFrame getFrame(int i) {
        return frames.get(i);
    }

    /**
     * Returns true, if the object is an Animation and hash code of both instances are equal.
     */
    @Override
	public boolean equals(Object o) {        	
    	if (this == o) return true;
    	if (!(o instanceof Animation)) return false;
    	
    	final Animation animation = (Animation) o;

    	// Only the ID counts, so copies, reversed and scaled versions all equal their source.
    	if (ID != animation.ID) return false;
    	
    	return true;
    }
    
    /**
	 * Hash code based on the ID of this Animation.
	 */
    @Override
	public int hashCode() {
    	// Matches equals(), which compares IDs only.
    	return ID;
    }
    
    /**
    	Private class to represent an animation frame.
    */
    private static class AnimFrame {

        Image image;
        long endTime;

        public AnimFrame(Image image, long endTime) {
            this.image = image;
            this.endTime = endTime;
        }
    }
}

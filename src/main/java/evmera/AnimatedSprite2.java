/*
 * Draws a fixed image plus a second image that slides along x between minPos and maxPos, moving
 * one step every delay milliseconds. Once paused at endPos it shows the AnimatedSprite made by
 * loadEffect in place of the sliding image. update advances the slider by the clock and draw
 * paints it. With setCurve, each position adds its own curve entry to the delay, so setScale must
 * run first, because update divides baseDelay by scale.
 */
package evmera;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite2 
{
	// For static image
	public Image staticImage = null;
	public short staticX, staticY; 

	// For moving image
	public Image movingImage = null;
	public short minPos,maxPos,endPos,pos,movingY; 
	public short baseDelay;
	public short delay; 
	public byte step;
	public long lastMoveTime;


	GolfGameCanvas game = null;
	AnimatedSprite effect = null;
	boolean paused = false;
	boolean useCurve;
	 int[] curve;
	 byte scale;
	
	/**
	 * Sets delay to baseDelay / val, so 100 / 2 gives 50 ms. With a curve it adds the entry at
	 * (minPos - maxPos) / step, which is entry 10 for minPos 10, maxPos 50 and step -4.
	 */
	public final void setScale(byte val)
    {
		scale = val;
        if (useCurve)
	{
            short point =(short) ((minPos - maxPos) / step);
            delay = (short)((baseDelay / scale) + curve[point]);
	}
        else
            delay = (short)(baseDelay / val);
    }
	
	public final void update() 
	{
        // Check time
        long time = System.currentTimeMillis();
        if (paused)
        {
            // The effect animates only while the slider sits at endPos; any other paused position
            // stays frozen.
            if (pos == endPos)
                effect.update(time);
            return;
        }
        else if (time - lastMoveTime < delay)
            return;

        // Move the sprite
        lastMoveTime = time;
        pos +=step;
	if (useCurve)
	{
            // The index counts steps from minPos with the sign dropped, since step flips: pos 20,
            // minPos 10 and step -2 give -5, used as 5.
            short point =(short) ((pos - minPos) / step);
	    if (point < 0)
	        point *= -1;
		delay = (short)((baseDelay / scale) + curve[point]);
	}

        // Check limit
        if (pos <= minPos) // Left limit
        {
            // Reversing step and clamping keeps pos inside minPos..maxPos and makes the slider
            // bounce.
            step *= -1;
            pos = minPos; 
        }
        else if (pos >= maxPos)// Right limit
        {
	    step *= -1;
            pos = maxPos; 
        }
    }
    
    public final void setCurve(int[] theCurve)
    {
        useCurve = true;
        // Because the array is copied, later changes to the caller's array do not affect the
        // delays.
        curve = new int[theCurve.length];
        System.arraycopy(theCurve, 0, curve, 0, theCurve.length);
    }
     
    public AnimatedSprite2(GolfGameCanvas game, String staticImg, String movingImg, boolean isRadial, short staticX, short staticY, short movingY, short minPos, short maxPos, short endPos, short baseDelay, byte step) 
    {
    	this.game = game;
    	
    	try
        {
            this.staticImage = TrigMath.loadImage();
            this.movingImage = TrigMath.loadImage();
        }
        catch (Exception e) 
        { }
    	
    	    this.staticX = staticX;
        	this.staticY = staticY;
        	this.movingY = movingY;
    	    this.minPos = minPos;
    	    this.maxPos = maxPos;
    	    this.endPos = endPos;
    	    this.baseDelay = baseDelay;
    	   	this.step = step;

             reset();
        	
    }
     
    public final boolean loadEffect(short skip, byte dx, byte dy, byte period, String name) 
    {
         this.effect = new AnimatedSprite();
         return effect.load(true, skip, true, (byte)0, dx, dy, period, name + ".png");   
    }
     
    public final void reset() 
    {
        this.pos = this.maxPos;
        // Zero makes the first update move at once, because the current time minus zero exceeds
        // delay.
        lastMoveTime = 0; 

        if (this.step > 0)
        	step *= -1; 

        paused = false;
    }

    public final void pause() 
    { 
        paused = true; 
    }
     
    public final void draw(Graphics g) 
    {
        g.drawImage(staticImage, staticX, staticY, Graphics.TOP | Graphics.LEFT);
        
        if (paused && pos == endPos)
            effect.draw(g);
        else 
        {
        	 g.drawImage(movingImage, pos, movingY, Graphics.TOP | Graphics.LEFT);
        }
        
    }
    
    
}

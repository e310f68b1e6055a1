/*
 * Plays a frame animation cut from one image whose frames are stacked vertically, each frameHeight
 * tall. load sets the image, geometry and timing, and setSequence may then remap playback through
 * a list of frame numbers. update advances the frame from a clock the caller supplies, and draw
 * shows only the current frame by clipping. Call load before setSequence: frameHeight is fixed
 * from load's frame count, while setSequence replaces frameCount with the sequence length, so
 * update then steps through sequence positions instead of image frames.
 */
package evmera;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {

    /**
     * Number of playable steps: image frames after load, sequence length after setSequence.
     */
    byte frameCount;
    /**
     * Current step; it indexes sequence when hasSequence is set, otherwise it is an image frame.
     */
    public byte frame;
    int frameWidth;
    int frameHeight;
    int originX;
    int originY;
    public boolean animated;
    public boolean looping;

    /**
     * Number of passes to play when looping; 0 means loop with no end.
     */
    public byte loopCount;
    public byte loopsPlayed;
    public Image image = null;
    public byte[] sequence = null;
    public boolean hasSequence;
    public short frameDelay;
    public long lastFrameTime;
    public boolean finished;

    public final void setFrame(byte n) {
        frame = n;
    }

    /**
     * Shifts the image up by the frame number times frameHeight so the wanted frame lands in the
     * clip window: with 16-pixel frames, frame 2 is drawn at originY - 32. The clip is then set
     * back to 104 by 80, the size of the GameScreen background buffer.
     */
    public final void draw(Graphics g) {
        g.setClip(originX, originY, frameWidth, frameHeight);
        if (hasSequence) {
            g.drawImage(image, originX, originY - sequence[frame] * frameHeight, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(image, originX, originY - frame * frameHeight, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 104, 80);
    }

    /**
     * Copies every field of t; the image reference is shared, while the sequence array is copied
     * element by element through setSequence.
     */
    public AnimatedSprite(AnimatedSprite t) {
        hasSequence = t.hasSequence;
        animated = t.animated;
        looping = t.looping;
        if (hasSequence) {
            setSequence(t.sequence);
        }
        frameWidth = t.frameWidth;
        frameHeight = t.frameHeight;
        frameCount = t.frameCount;
        frame = t.frame;
        originX = t.originX;
        originY = t.originY;
        frameDelay = t.frameDelay;
        finished = t.finished;
        loopCount = t.loopCount;
        loopsPlayed = t.loopsPlayed;
        lastFrameTime = t.lastFrameTime;
        image = t.image;
    }

    public AnimatedSprite() {
        hasSequence = false;
        looping = false;
        animated = false;
    }

    public final void setSequence(byte[] s) {
        hasSequence = true;
        frameCount = (byte) s.length;
        sequence = new byte[frameCount];
        for (byte i = 0; i < frameCount; i++) {
            sequence[i] = s[i];
        }
    }

    /**
     * When animated is false, finished, looping and loopCount keep their previous values. Setting
     * lastFrameTime to 0 lets the first update call advance at once.
     */
    public final boolean load(boolean animated, short frameDelay, boolean looping, byte loopCount, int originX, int originY, byte frameCount, String imageName) {
        this.frameCount = frameCount;
        try {
            image = TrigMath.loadImage();
        } catch (Exception e) {
        }
        frameWidth = image.getWidth();
        // Example: a 4-frame image 64 pixels tall gives 16-pixel frames.
        frameHeight = image.getHeight() / this.frameCount;
        frame = 0;
        this.originX = originX;
        this.originY = originY;
        this.frameDelay = frameDelay;
        this.animated = animated;
        if (this.animated) {
            finished = false;
            this.looping = looping;
            this.loopCount = loopCount;
            loopsPlayed = 0;
        }
        lastFrameTime = 0;
        return true;
    }

    /**
     * Advances one step once frameDelay has passed since lastFrameTime, in the caller's time units
     * (milliseconds in GameScreen). At the last step it restarts at 0 when looping, counting
     * passes against loopCount; otherwise it sets finished and leaves frame on the last step. With
     * loopCount 2, the first wrap makes loopsPlayed 1 and restarts, and the second makes it 2 and
     * finishes, so two passes play.
     */
    public final void update(long currentTime) {
        if (!animated) {
            return;
        }
        if (finished) {
            return;
        }
        if (currentTime - lastFrameTime >= frameDelay) {
            if (frame < frameCount - 1) {
                frame++;
                lastFrameTime = currentTime;
            } else {
                // wrapping
                if (looping) {
                    if (loopCount == 0) {
                        // loop without end
                        frame = 0;
                        lastFrameTime = currentTime;
                    } else {
                        loopsPlayed++;

                        if (loopsPlayed < loopCount) {
                            // keep looping
                            frame = 0;
                            lastFrameTime = currentTime;
                        } else // done looping
                        {
                            finished = true;
                        }
                    }
                } else // don't loop
                {
                    finished = true;
                }
            }
        }
    }

    public final void setPosition(int x, int y) {
        originX = x;
        originY = y;
    }
}

/*
 * Keeps static state for paging through four help pictures, h0.png to h3.png. attach stores the
 * canvas and loads the first picture, handleKey moves currentIndex, and paint loads the picture
 * for a changed index and draws it. An index of -1 means no page, so paint then draws nothing.
 * pendingReset makes the next key of any kind set -1.
 */
package evmera;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shows one of the four help pictures, switched with the keys. */
public class HeroImageDisplay {

    private static Image helpImage = null;

    public static byte currentIndex = 0;
    static byte previousIndex;
    static boolean needsClear;
    public static boolean pendingReset;
    
    static boolean imageReady=false;

    /** Reference to the main canvas of the game */
    static GolfGameCanvas canvas;


    public static final void attach(GolfGameCanvas canvas) {

        HeroImageDisplay.canvas = canvas;
        previousIndex = 0;
        currentIndex = 0;

        try
        {
        	helpImage = Image.createImage("h0.png");
        }
        catch (Exception e)
        { 
        }
        pendingReset = false;
    }

    public static final void handleKey(int keyCode) {
        if (pendingReset) {
            currentIndex = -1;
            pendingReset = false;
        } else {
            // previousIndex keeps the page from before this key so paint can see the change. For
            // example, page 1 followed by down gives previous 1 and current 2, and paint then
            // loads h2.png.
            previousIndex = currentIndex;
            if (keyCode == canvas.getKeyCode(Canvas.DOWN)
                        || keyCode == canvas.getKeyCode(Canvas.RIGHT)

                    || keyCode == Canvas.KEY_NUM6
                        || keyCode == Canvas.KEY_NUM8

                        || keyCode == -14
                        	) {
                currentIndex++;
                // Moving past the fourth page leaves the pages instead of wrapping to the first.
                if (currentIndex >= 4) {
                        currentIndex = -1;
                }
            } else if (keyCode == canvas.getKeyCode(Canvas.UP)
                        || keyCode == canvas.getKeyCode(Canvas.LEFT)

                    || keyCode == Canvas.KEY_NUM2
                    	|| keyCode == Canvas.KEY_NUM4
                        || keyCode == -13
                        	) {
                	// Stops at the first page, so going back never wraps.
                	if (currentIndex > 0) {
                        currentIndex--;
                	}
            } else if (keyCode == -4
                        || keyCode == Canvas.KEY_NUM5
                        ) {
                    currentIndex = -1;
            }
        }
    }

    public static final void paint(Graphics g) {
        if (needsClear) {
                g.setColor(0xFFFFFF);
                // Clears a 104 by 80 area to white once per request.
                g.fillRect(0, 0, 104, 80);
                needsClear = false;
        }

        if (currentIndex >= 0 && 4 > currentIndex) {
        	
            if (previousIndex != currentIndex) {
                try {
                    if (currentIndex == -1)
                    {
                        helpImage = Image.createImage("h0.png");
                    }
                    else
                    {
                        helpImage = Image.createImage("h" + currentIndex + ".png");
                    }

                       // Updated only after a successful load, so a failed load is tried again on
                       // the next paint.
                       previousIndex = currentIndex;
                   
                } catch (Exception e) { 
                }
            }
           g.drawImage(helpImage, 26, 10, Graphics.TOP | Graphics.LEFT);
        }
    }     

}

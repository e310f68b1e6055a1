/*
 * MIDlet entry point: the constructor builds the GolfGameCanvas, and each startApp call, made by
 * the platform at launch and again on resume, runs its startGame.
 */
package evmera;

import com.siemens.mp.io.File;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CGameStarter extends MIDlet {
    
    static {
        System.gc();
    }

    GolfGameCanvas game = null;

    /**
     * Clears the current displayable before reporting destruction.
     */
    protected final void destroyApp(boolean arg0) {
        Display.getDisplay(this).setCurrent(null);
        super.notifyDestroyed();
        System.gc();
    }

    protected final void pauseApp() {
        super.notifyPaused();
    }

    public CGameStarter() {
        System.gc();
        try {
            File f = new File();
            // Opens and closes the file named cct through the Siemens file API; any exception is
            // ignored so construction goes on.
            f.close(f.open("cct"));
            f = null;
        } catch (Exception e) {
        }
        this.game = new GolfGameCanvas(this);
    }

    protected final void startApp() {
        this.game.startGame();
    }
}

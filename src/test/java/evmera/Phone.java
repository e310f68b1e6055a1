package evmera;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator's Headless phone, in this JVM, and presses its keys. */
final class Phone {

    static GolfGameCanvas game;

    /** Starts the MIDlet on the Siemens profile, as the phone starts it. */
    static GolfGameCanvas start() {
        Headless.main(new String[] {"--usesystemclassloader", "--device",
                "org/microemu/device/default/siemens.xml", "evmera.CGameStarter"});
        game = ((CGameStarter) MIDletBridge.getCurrentMIDlet()).game;
        return game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A short press of one phone key. */
    static void press(int key) {
        display().keyPressed(key);
        pause(60);
        display().keyReleased(key);
        pause(120);
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}

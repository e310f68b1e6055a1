package evmera;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator's Headless phone, in this JVM, and presses its keys as a player does. */
final class Phone {

    /**
     * Negative codes are the phone's non-number keys. Number keys send their character codes, 48
     * to 57 for 0 to 9.
     */
    static final int MENU = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, SELECT = -5;

    /**
     * boot() sets this field, and the tests' static imports read it, so it points at the newest
     * game after each restart.
     */
    static GolfGameCanvas game;

    /** The folder of the phone's files, emptied before a fresh start. */
    static File files() {
        return new File(System.getProperty("phone.files"));
    }

    /** Starts the MIDlet on the Siemens profile, as the phone starts it; fresh: with no files kept. */
    static GolfGameCanvas boot(boolean fresh) {
        // Only the files directly in the folder are deleted.
        if (fresh && files().isDirectory()) {
            for (File f : files().listFiles()) {
                f.delete();
            }
        }
        // With the system class loader, the MIDlet runs on the test's own classes, so tests can
        // read static fields such as GolfView.state directly.
        Headless.main(new String[] {"--usesystemclassloader", "--device",
                "org/microemu/device/default/siemens.xml", "evmera.CGameStarter"});
        game = ((CGameStarter) MIDletBridge.getCurrentMIDlet()).game;
        return game;
    }

    /** Starts the MIDlet and waits for the title screen. */
    static GolfGameCanvas start(boolean fresh) {
        boot(fresh);
        waitFor("the title screen", 15000, () -> game.screen == 2 && game.drawOverlay);
        return game;
    }

    /** The bytes of one of the phone's files. */
    static byte[] read(String name) {
        try {
            return java.nio.file.Files.readAllBytes(new File(files(), name).toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** A short press of one phone key. */
    static void press(int key) {
        DisplayAccess display = display();
        // The hold and the pause give the game's own thread time to take each key before the next
        // one.
        display.keyPressed(key);
        pause(60);
        display.keyReleased(key);
        pause(150);
    }

    /** Opens the menu with the menu key and picks the item with that label. */
    static void menu(String label) {
        waitFor("the menu icon", 3000, () -> current() == game && game.drawOverlay);
        press(MENU);
        waitFor("the menu", 3000, () -> current() instanceof MenuList);
        choose(label);
    }

    /** On the list on the screen, moves down to the item with that label and selects it. */
    static void choose(String label) {
        List list = (List) current();
        int index = -1;
        // The last item with the label wins.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(label)) {
                index = i;
            }
        }
        assertTrue(label + " is not on the list", index >= 0);
        while (list.getSelectedIndex() != index) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Gives a command of the screen shown, as its soft key does. */
    static void command(Command command) {
        // This has the same effect as the soft key: the command goes to the screen shown now.
        display().commandAction(command, current());
        pause(150);
    }

    /**
     * Pass null for of to read a static field; private fields are opened with setAccessible.
     */
    static Object field(Class<?> owner, String name, Object of) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the clock, so a condition that is already true passes
            // even after the time is up.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause(10);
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

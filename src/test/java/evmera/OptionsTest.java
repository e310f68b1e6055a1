/*
 * Turns sound and backlight off and leaves vibration on. The flags change as soon as the back
 * command is given, exit stores them in byte 38 of s.bin, and a start without wiping the files
 * restores them and shows the title (screen 2).
 */
package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void optionsAreKeptInSaveFileAcrossRestarts() {
        Phone.start(true);
        Phone.menu("Options");
        Phone.waitFor("the options", 3000, () -> Phone.current() instanceof OptionsMenu);
        OptionsMenu options = (OptionsMenu) Phone.current();
        assertTrue(options.isSelected(0) && options.isSelected(1) && options.isSelected(2));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);                  // Sound off
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);                  // Backlight off
        Phone.command((Command) Phone.field(OptionsMenu.class, "backCommand", null));
        assertFalse(GolfGameCanvas.soundEnabled);
        assertFalse(GolfGameCanvas.lightEnabled);
        assertTrue(GolfGameCanvas.vibrateEnabled);
        Phone.waitFor("the main menu", 3000, () -> Phone.current() instanceof MenuList);
        Phone.choose("Exit");
        // With only vibration on, byte 38 reads 2; a save with all three options on holds 7.
        Phone.waitFor("s.bin written on exit", 5000, () -> Phone.read("s.bin")[38] == 2);

        Phone.start(false);
        assertFalse(GolfGameCanvas.soundEnabled);
        assertFalse(GolfGameCanvas.lightEnabled);
        assertTrue(GolfGameCanvas.vibrateEnabled);
        assertEquals(2, game.screen);
    }
}

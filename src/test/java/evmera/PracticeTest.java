/*
 * Covers practice mode. openHoleTwo, also used by other tests, picks hole 2 on the course panel
 * after a fresh start. One short press of 4 must turn the aim by 1 to 10 degrees, and after the
 * hole is played the game returns to the panel still on hole 2 with byte 18 of saveData at 0.
 */
package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTest {

    /** Practice: the course panel, hole 2 chosen with 6 and played with 5, then back on the panel. */
    static void openHoleTwo() {
        Phone.start(true);
        Phone.menu("Practice");
        Phone.waitFor("the course panel", 3000, () -> game.screen == 3);
        Phone.press(53);                             // any key closes the panel's help
        Phone.press(54);
        assertEquals(1, game.currentLevel);
        Phone.waitFor("the marker on hole 2", 5000, () -> game.panelScroll == game.panelScrollTarget);
        Phone.press(53);
        Phone.waitFor("hole 2", 15000, () -> game.screen == 0 && GolfView.state == 5);
    }

    @Test
    public void practicePlaysTheChosenHoleAndKeepsNoProgress() {
        openHoleTwo();
        Phone.press(53);
        Phone.waitFor("aiming", 3000, () -> GolfView.state == 4);
        int before = ShotController.aimAngle;
        Phone.press(52);
        // Adding 360 before the remainder keeps the turn positive across the wrap: an aim moving
        // from 2 to 358 gives (2 - 358 + 360) % 360 = 4.
        int turned = (before - ShotController.aimAngle + 360) % 360;
        assertTrue("a short press of 4 turned the aim " + turned + " degrees", turned >= 1 && turned <= 10);

        Golfer.playHole(12);
        Phone.waitFor("the course panel again", 20000, () -> game.screen == 3);
        assertEquals(1, game.currentLevel);
        assertEquals("practice keeps no progress", 0, game.saveData[18]);
    }
}

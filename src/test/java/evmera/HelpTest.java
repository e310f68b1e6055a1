/*
 * Opens help from a fresh start, where 6 (code 54) pages forward and 4 (code 52) pages back
 * through pages 0 to 3, and paging past page 3 returns to the title screen.
 */
package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpShowsItsFourPagesAndReturnsToTheTitle() {
        Phone.start(true);
        Phone.menu("Help");
        Phone.waitFor("the help", 3000, () -> game.screen == 7);
        assertEquals(0, HeroImageDisplay.currentIndex);
        Phone.press(54);
        Phone.press(54);
        assertEquals(2, HeroImageDisplay.currentIndex);
        Phone.press(52);
        assertEquals(1, HeroImageDisplay.currentIndex);
        Phone.press(54);
        Phone.press(54);
        assertEquals(3, HeroImageDisplay.currentIndex);
        Phone.press(54);
        Phone.waitFor("the title after the last page", 3000, () -> game.screen == 2);
    }
}

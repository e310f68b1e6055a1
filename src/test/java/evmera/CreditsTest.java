/*
 * Opens the credits from a fresh start, where they begin on page 0 with the logo loaded and the
 * version text shown. Key 6 (code 54) steps forward through pages 1 to 3, key 4 (code 52) steps
 * back, and paging past the last page returns to the title screen (screen 2).
 */
package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CreditsTest {

    @Test
    public void creditsShowFourPagesWithTheLogoAndVersion() {
        Phone.start(true);
        Phone.menu("Credits");
        Phone.waitFor("the credits", 3000, () -> game.screen == 6);
        assertEquals(0, game.creditsPage);
        assertNotNull("the logo on the first page", game.logoImage);
        assertTrue(GolfGameCanvas.texts[34], GolfGameCanvas.texts[34].endsWith("1.0.8"));
        for (int page = 1; page <= 3; page++) {
            Phone.press(54);
            assertEquals(page, game.creditsPage);
        }
        Phone.press(52);
        assertEquals(2, game.creditsPage);
        // From page 2, this press reaches page 3 and the next one leaves the credits.
        Phone.press(54);
        Phone.press(54);
        Phone.waitFor("the title after the last page", 3000, () -> game.screen == 2);
    }
}

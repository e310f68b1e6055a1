package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InGameMenuTest {

    @Test
    public void inGameMenusSwitchViewsAndHelpReturnsWhereItOpened() {
        PracticeTest.openHoleTwo();
        Phone.menu("Swing");
        Phone.waitFor("the swing screen", 3000, () -> game.screen == 1 && GameScreen.state == 0);
        Phone.press(48);
        Phone.waitFor("help over the swing screen", 3000, () -> game.screen == 7);
        Phone.press(53);
        Phone.waitFor("the swing screen again", 3000, () -> game.screen == 1);

        Phone.menu("Aim");
        Phone.waitFor("aiming", 3000, () -> game.screen == 0 && GolfView.state == 4);
        Phone.menu("View course");
        Phone.waitFor("the course view", 3000, () -> GolfView.state == 5);
        Phone.menu("Help");
        Phone.waitFor("help", 3000, () -> game.screen == 7);
        Phone.press(53);
        Phone.waitFor("help closed", 3000, () -> game.screen != 7);
        assertEquals("help from the course view returns to it", 0, game.screen);
        assertEquals(5, GolfView.state);

        Phone.menu("Resume");
        Phone.waitFor("the game", 3000, () -> Phone.current() == game);
        assertEquals(0, game.screen);
        Phone.menu("Main menu");
        Phone.waitFor("the title", 3000, () -> game.screen == 2);
    }
}

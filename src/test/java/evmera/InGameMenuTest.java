/*
 * Starts from hole 2 in practice and walks the in-game menus. Help opened with 0 (code 48) over
 * the swing screen and closed with 5 returns to the swing screen, and help opened from the course
 * view returns to state 5. Resume shows the game canvas again and Main menu shows the title. New
 * game then opens the tutorial's course panel, whose menu has exactly Resume, Main menu and Exit,
 * and Exit stops the game.
 */
package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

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

        // the course panel of hole 1, with the tutorial on, lists the items its own handler reads
        Phone.menu("New game");
        Phone.waitFor("the course panel", 3000, () -> game.screen == 3 && game.drawOverlay && game.tutorial);
        Phone.press(Phone.MENU);
        Phone.waitFor("the panel's menu", 3000, () -> Phone.current() instanceof MenuList);
        List panelMenu = (List) Phone.current();
        String items = "";
        // Each label gets a trailing ";", so one assertion checks the order and the exact count
        // together.
        for (int i = 0; i < panelMenu.size(); i++) {
            items += panelMenu.getString(i) + ";";
        }
        assertEquals("Resume;Main menu;Exit;", items);
        Phone.choose("Exit");
        Phone.waitFor("the game to end", 3000, () -> game.stopped);
    }
}

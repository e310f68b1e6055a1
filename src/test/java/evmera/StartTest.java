package evmera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsLoadingIntroAndTitleThenTheMainMenu() {
        GolfGameCanvas game = Phone.boot(true);
        assertTrue("the loading screen was drawn", game.splashDrawn);
        Phone.waitFor("the intro", 3000, () -> game.screen == 8);
        Phone.waitFor("the copyright page", 10000, () -> game.logoDone);
        Phone.waitFor("the title screen", 5000, () -> game.screen == 2);
        for (int i = 0; i < 14; i++) {
            assertNotNull("sound " + i, GolfGameCanvas.players[i]);
        }
        assertEquals("the title music plays", 0, GolfGameCanvas.currentTrack);
        // The menu comes only after the title has been shown for about five seconds, so this limit
        // leaves margin beyond that.
        Phone.waitFor("the main menu after 5 s on the title", 8000, () -> Phone.current() instanceof MenuList);
        List menu = (List) Phone.current();
        String[] items = new String[menu.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = menu.getString(i);
        }
        assertArrayEquals(new String[] {"Continue", "New game", "Practice", "Tutorial", "Score card", "High score",
                "Options", "Credits", "Help", "Exit"}, items);

        // a stream from a JAR hands out a few bytes a read: every picture still comes whole, in its place
        TrigMath.loadImageTable();
        // Capping each read at 64 bytes means a picture larger than that needs several reads to
        // arrive complete.
        TrigMath.imageStream = new FilterInputStream(TrigMath.imageStream) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 64));
            }
        };
        // loadImage takes no argument, so it is called once per entry of imageSizes and the
        // pictures come from the wrapped stream in sequence.
        for (int i = 0; i < TrigMath.imageSizes.length; i++) {
            assertNotNull("picture " + i, TrigMath.loadImage());
        }
    }
}

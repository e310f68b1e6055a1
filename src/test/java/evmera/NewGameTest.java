/*
 * Plays hole 1 of a new game with Golfer and checks its strokes on the score card, then moves with
 * 5 to hole 2 and leaves to the title. Key -12 there writes s.bin: byte 18 counts the holes done,
 * byte 20 holds hole 1's strokes and byte 0 its points for strokes minus 4. A start without wiping
 * the files then continues at hole 2.
 */
package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGamePlaysHoleOneExitSavesAndContinueResumesAtHoleTwo() {
        Phone.start(true);
        Phone.menu("New game");
        Phone.waitFor("the course panel", 3000, () -> game.screen == 3);
        Phone.waitFor("hole 1", 15000, () -> game.screen == 0 && GolfView.state == 5);
        assertEquals(0, game.currentLevel);
        int strokes = Golfer.playHole(12);
        // The swing screen's ball sprite must end on the last frame of the course view's ball
        // sprite.
        assertEquals("the ball flew through its frames on the swing screen",
                GolfView.ballSprite.frameCount - 1, GameScreen.ballSprite.frame);
        Phone.waitFor("the score card", 15000, () -> game.screen == 5);
        assertEquals(strokes, game.levelStrokes[0]);

        Phone.press(53);
        Phone.waitFor("hole 2", 20000, () -> game.screen == 0 && GolfView.state == 5);
        assertEquals(1, game.currentLevel);
        Phone.menu("Main menu");
        Phone.waitFor("the title", 3000, () -> game.screen == 2 && game.drawOverlay);
        Phone.press(-12);
        Phone.waitFor("s.bin written on exit", 5000, () -> Phone.read("s.bin")[18] == 1);
        byte[] saved = Phone.read("s.bin");
        assertEquals("hole 1's strokes", strokes, saved[20]);
        assertEquals("hole 1's best points", game.pointsFor(strokes - 4), saved[0]);

        // Passing false keeps s.bin, so Continue reads the saved progress.
        Phone.start(false);
        Phone.menu("Continue");
        Phone.waitFor("the saved hole", 20000, () -> game.screen == 0 && GolfView.state == 5);
        assertEquals(1, game.currentLevel);
    }
}

/*
 * Starts the game, picks Tutorial and checks that hole one shows its hints in order. A key that
 * has not been taught yet is ignored, while the taught one moves to the next hint. The tutorial
 * ends once a shot rests off the green, and finishing the hole returns to the title without
 * recording a score.
 */
package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TutorialTest {

    @Test
    public void tutorialTeachesKeysOneByOneOnHoleOne() {
        Phone.start(true);
        Phone.menu("Tutorial");
        Phone.waitFor("the first hint", 15000, () -> game.scrollActive
                && GolfGameCanvas.texts[38].equals(game.scrollText));
        assertEquals(0, game.currentLevel);
        // 53 and 56 are the MIDP key codes for the 5 and 8 keys.
        Phone.press(53);
        assertEquals("5 is not taught yet", 5, GolfView.state);
        Phone.press(56);
        assertEquals(GolfGameCanvas.texts[44], game.scrollText);

        Golfer.stroke(56 * 4, 100 * 4);              // a first shot to the fairway
        Phone.waitFor("the tutorial's end once the ball rests off the green", 20000, () -> GolfView.tutorialDone);
        assertEquals(GolfGameCanvas.texts[45] + "      ", game.scrollText);
        Golfer.playHole(12);
        Phone.waitFor("the title after the hole", 20000, () -> game.screen == 2);
        assertEquals("the tutorial keeps no score", -128, game.levelStrokes[0]);
    }
}

/*
 * Plays hole 2 in practice three times to reach each hazard. A stroke towards the pond shows the
 * water close-up (state 8) and puts the ball back on the tee with two messages. A stroke off the
 * map is out of bounds, with the same return to the tee. A calm, low stroke into the trees shows
 * their close-up (state 7) and the help page on trees, and then leaves the ball off terrain 5.
 */
package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Hole 2 has a pond on the right and trees on the left. */
public class HazardTest {

    @Test
    public void waterAndOutOfBoundsPutTheBallBackAndTreesMoveItOut() {
        PracticeTest.openHoleTwo();
        int teeX = ShotController.ballPos.x, teeY = ShotController.ballPos.y;

        // 92 and 64 are pixels, and times 4 they become the quarter pixels that Golfer.stroke
        // takes.
        Golfer.stroke(92 * 4, 64 * 4);
        Phone.waitFor("the water close-up", 20000, () -> GolfView.state == 8);
        Phone.waitFor("the ball back", 10000, () -> GolfView.state == 4);
        assertEquals(GolfGameCanvas.texts[14], game.messageText[0]);
        assertEquals(GolfGameCanvas.texts[17], game.messageText[1]);
        assertEquals(teeX, ShotController.ballPos.x);
        assertEquals(teeY, ShotController.ballPos.y);

        // An x of -400 lies left of the map, where Golfer.terrain returns -1 and counts the
        // landing as a hazard.
        Golfer.stroke(-400, teeY - 200);
        Phone.waitFor("out of bounds", 20000, () -> GolfView.state == 4 && GolfView.strokeCount == 2
                && GolfGameCanvas.texts[70].equals(game.messageText[0]));
        assertEquals(GolfGameCanvas.texts[17], game.messageText[1]);
        assertEquals(teeX, ShotController.ballPos.x);
        assertEquals(teeY, ShotController.ballPos.y);

        Golfer.noMidIrons = true;
        game.windX = game.windY = 0;    // calm, so the ball comes down low into the trees' edge, column 3 beside the fairway
        Golfer.stroke(9 * 4, 70 * 4);
        Phone.waitFor("the trees close-up", 20000, () -> GolfView.state == 7);
        Phone.waitFor("the help on trees", 10000, () -> game.screen == 7);
        assertEquals(3, HeroImageDisplay.currentIndex);
        Phone.press(53);
        Phone.waitFor("the ball out of the trees", 10000, () -> game.screen == 0 && GolfView.state == 4);
        assertNotEquals(5, GolfView.terrainUnderBall());
    }
}

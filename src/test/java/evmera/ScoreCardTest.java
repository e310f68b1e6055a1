/*
 * Starts one phone from a save with 17 holes played at 4 strokes each and the tutorial seen.
 * levelView is the first hole of the two-hole page, so 16 shows holes 17 and 18. Keys 4 and 2
 * (codes 52 and 50) page back and 6 and 8 (codes 54 and 56) page forward, held between 0 and 16.
 * The other tests check the card after hole 18 is played and the points that pointsFor gives for a
 * stroke difference.
 */
package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreCardTest {

    /** A phone whose s.bin holds 17 holes played, 4 strokes each, tutorial seen. */
    @BeforeClass
    public static void start() throws Exception {
        byte[] save = new byte[41];           // best points, holes done, tutorial, strokes, settings, high score
        Arrays.fill(save, 0, 17, (byte) 2);
        save[17] = -128;
        // Byte 18 = 17 holes done makes Continue open hole 18 (currentLevel 17), and byte 19 = 1
        // has the tutorial seen.
        save[18] = 17;
        save[19] = 1;
        Arrays.fill(save, 20, 37, (byte) 4);
        save[37] = -128;
        save[38] = 7;
        Phone.files().mkdirs();
        Files.write(new File(Phone.files(), "s.bin").toPath(), save);
        Phone.start(false);
    }

    @Test
    public void scoreCardOpensAtTheLastHolesAndPagesWithSixAndEightAndFourAndTwo() {
        Phone.menu("Score card");
        Phone.waitFor("the score card", 3000, () -> game.screen == 5);
        assertEquals("holes 17-18", 16, game.levelView);
        Phone.press(52);
        assertEquals(15, game.levelView);
        Phone.press(50);
        assertEquals(14, game.levelView);
        Phone.press(54);
        assertEquals(15, game.levelView);
        Phone.press(56);
        Phone.press(56);
        assertEquals("no page after the last", 16, game.levelView);
        // Sixteen presses of 2 take page 16 down to page 0, and the 4 pressed next checks the
        // lower bound.
        for (int page = 16; page > 0; page--) {
            Phone.press(50);
        }
        Phone.press(52);
        assertEquals("no page before the first", 0, game.levelView);
        Phone.press(53);
        Phone.waitFor("the title screen", 3000, () -> game.screen == 2);
    }

    @Test
    public void theCardAfterTheLastHoleOpensAtHolesSeventeenAndEighteen() {
        Phone.menu("Continue");
        Phone.waitFor("hole 18", 20000, () -> game.screen == 0 && GolfView.state == 5);
        assertEquals(17, game.currentLevel);
        int strokes = Golfer.playHole(12);
        Phone.waitFor("the score card", 15000, () -> game.screen == 5);
        assertEquals(16, game.levelView);
        assertEquals(strokes, game.levelStrokes[17]);
        Phone.press(53);                      // closes the course's points
        Phone.press(53);
        Phone.waitFor("the title screen", 3000, () -> game.screen == 2);
    }

    @Test
    public void scoreDeltaGivesPointsAgainstPar() {
        // Points drop by one for each stroke over par, from 3 at one under, and are held at 4
        // below that and at 0 above: -3 and -2 both give 4, while 2 and 5 both give 0.
        assertEquals(4, game.pointsFor(-3));
        assertEquals(4, game.pointsFor(-2));
        assertEquals(3, game.pointsFor(-1));
        assertEquals(2, game.pointsFor(0));
        assertEquals(1, game.pointsFor(1));
        assertEquals(0, game.pointsFor(2));
        assertEquals(0, game.pointsFor(5));
    }
}

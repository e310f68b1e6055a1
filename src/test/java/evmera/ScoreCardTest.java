package evmera;

import static evmera.Phone.game;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreCardTest {

    @BeforeClass
    public static void start() {
        Phone.start(true);
    }

    @Test
    public void scoreCardPagesForwardWithSixAndEightAndBackWithFourAndTwo() {
        Phone.menu("Score card");
        Phone.waitFor("the score card", 3000, () -> game.screen == 5);
        assertEquals(0, game.levelView);
        Phone.press(54);
        assertEquals(1, game.levelView);
        Phone.press(56);
        assertEquals(2, game.levelView);
        Phone.press(52);
        assertEquals(1, game.levelView);
        Phone.press(50);
        Phone.press(52);
        assertEquals("no page before the first", 0, game.levelView);
        Phone.press(53);
        Phone.waitFor("the title screen", 3000, () -> game.screen == 2);
    }

    @Test
    public void scoreDeltaGivesPointsAgainstPar() {
        assertEquals(4, game.scoreDelta(-3));
        assertEquals(4, game.scoreDelta(-2));
        assertEquals(3, game.scoreDelta(-1));
        assertEquals(2, game.scoreDelta(0));
        assertEquals(1, game.scoreDelta(1));
        assertEquals(0, game.scoreDelta(2));
        assertEquals(0, game.scoreDelta(5));
    }
}

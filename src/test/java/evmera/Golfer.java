package evmera;

import static evmera.Phone.game;
import static evmera.Phone.press;
import static evmera.Phone.waitFor;
import static org.junit.Assert.assertTrue;

/**
 * Plays the hole on the screen with the phone keys: club with 1/3, aim with 4/6, then 5 for the swing screen,
 * 5 for the power bar, 5 to stop it and 5 to stop the direction bar. It works out its shots the way a player
 * learns them: from where the ball flew before, here from the flight rules of ShotController.
 */
final class Golfer {

    /**
     * These are power levels 1 to 9 as 16.16 fractions, where 65536 is the club's full power.
     * best() only tries levels 1 to 9.
     */
    static final int[] POWER = {0, 22000, 31000, 37000, 43000, 48000, 52000, 56000, 60000, 65536};

    /** Leaves out the clubs 3 to 5 (9i, 8i, 7i), whose low flight keeps out of the trees. */
    static boolean noMidIrons;

    /** Plays strokes at the hole until the ball drops; returns the strokes taken. */
    static int playHole(int maxStrokes) {
        while (true) {
            // The ball rests in state 4 (aiming), state 5 (course view) or state 6, where it has
            // dropped and the hole is over.
            waitFor("the ball to come to rest", 20000, () -> game.screen == 0
                    && (GolfView.state == 4 || GolfView.state == 5 || GolfView.state == 6));
            if (GolfView.state == 6) {
                return GolfView.strokeCount;
            }
            // This is checked before each stroke, so a golfer that never reaches the hole fails
            // here instead of swinging on.
            assertTrue("too many strokes", GolfView.strokeCount < maxStrokes);
            stroke(ShotController.holePos.x, ShotController.holePos.y);
        }
    }

    /** From the course view or the aim: one stroke towards x, y (quarter pixels), until the ball is hit. */
    static void stroke(int x, int y) {
        // The count is read before any key is pressed, so the last wait can tell this stroke from
        // the one before.
        int strokes = GolfView.strokeCount;
        if (GolfView.state == 5) {
            if (tutorial()) {
                press(56);       // the taught key first, then 5 leaves the course view
            }
            press(53);
            waitFor("aiming", 3000, () -> GolfView.state == 4);
        }
        if (tutorial()) {        // each taught key opens the next
            press(51);
            press(49);
            press(52);
            press(54);
        }
        // A first pass picks the best aim over all 360 degrees. aim() only gets within a press of
        // it, so a second pass picks club and power again for the angle actually set.
        double[] best = best(x, y, -1);
        club((int) best[1]);
        aim((int) best[3]);
        best = best(x, y, ShotController.aimAngle);
        club((int) best[1]);
        press(53);
        waitFor("the swing screen", 3000, () -> game.screen == 1 && GameScreen.state == 0);
        swing((int) best[2]);
        waitFor("the shot", 5000, () -> GolfView.strokeCount > strokes);
    }

    static boolean tutorial() {
        return game.tutorial && !GolfView.tutorialDone;
    }

    /** {miss, club, power, angle} of the shot that ends nearest x, y; angle -1 tries every aim. */
    static double[] best(int x, int y, int angle) {
        double[] best = {Double.MAX_VALUE, 0, 0, 0};
        // Terrain 4 is where only the putter, club 0, is tried; elsewhere clubs 1 to 13 are tried.
        boolean putt = ShotController.terrain == 4;
        for (int a = 0; a < 360; a++) {
            if (angle != -1 && a != angle) {
                continue;
            }
            for (int club = putt ? 0 : 1; club <= (putt ? 0 : 13); club++) {
                if (noMidIrons && club >= 3 && club <= 5) {
                    continue;
                }
                for (int power = 1; power <= 9; power++) {
                    double miss = putt ? putt(power, a, x, y) : shot(club, power, a, x, y);
                    // The comparison is strictly less, so among equal misses the first one found
                    // wins: the lowest angle, then club, then power.
                    if (miss < best[0]) {
                        best = new double[] {miss, club, power, a};
                    }
                }
            }
        }
        return best;
    }

    static int terrain(double x, double y) {
        if (x < 0 || y < 0 || x >= GolfView.mapWidth || y >= GolfView.mapHeight) {
            return -1;
        }
        // Positions are in quarter pixels. >> 2 gives pixels and / 4 the cell, so a cell is 16
        // quarter pixels; for example x = 100 gives pixel 25 and column 6.
        return GolfView.terrainGrid[((int) y >> 2) / 4][((int) x >> 2) / 4];
    }

    /** How far from x, y a full shot lands: it flies in half-second steps and stops where it comes down. */
    static double shot(int club, int power, int angle, int x, int y) {
        Counter c = game.clubs[club];
        // Both factors are 16.16 fixed point, so v is the club's power scaled by the level's share
        // of it.
        double v = c.power / 65536.0 * POWER[power] / 65536.0;
        double loft = Math.toRadians(c.loft - ShotController.terrainLoftLoss[GolfView.terrainUnderBall()]);
        double h = v * Math.cos(loft);
        double vx = h * Math.cos(Math.toRadians(angle)) + game.windX / 65536.0;
        double vy = h * Math.sin(Math.toRadians(angle)) + game.windY / 65536.0;
        // This is the flight time under gravity 9.8, rounded up to whole half seconds, the steps
        // the shot flies in.
        double t = Math.ceil(2 * v * Math.sin(loft) / 9.8 / 0.5) * 0.5;
        double lx = ShotController.ballPos.x + vx * t, ly = ShotController.ballPos.y + vy * t;
        int lie = terrain(lx, ly);
        // Landing off the map or on terrain 3 or 5 adds 100000, unless the target lies on that
        // same terrain. Such shots then lose to any other landing.
        boolean hazard = lie == -1 || lie == 3 || lie == 5;
        return Math.hypot(lx - x, ly - y) + (hazard && lie != terrain(x, y) ? 100000 : 0);
    }

    /** How far from x, y a putt stops, 0 when it drops: it rolls in steps of a fifth, slowing as it goes. */
    static double putt(int power, int angle, int x, int y) {
        double v = game.clubs[0].power / 65536.0 * POWER[power] / 65536.0;
        double vx = v * Math.cos(Math.toRadians(angle)), vy = v * Math.sin(Math.toRadians(angle));
        // The slope direction is in eighths of a turn, 45 degrees each.
        int slope = game.slopes[game.currentLevel], slopeAngle = game.slopeDirections[game.currentLevel] * 45;
        vx += slope * Math.cos(Math.toRadians(slopeAngle));
        vy += slope * Math.sin(Math.toRadians(slopeAngle));
        // The heading is floored to whole degrees before the roll is traced.
        double s = Math.hypot(vx, vy), dir = Math.toRadians(Math.floor(Math.toDegrees(Math.atan2(vy, vx))));
        double px = ShotController.ballPos.x, py = ShotController.ballPos.y;
        // The distance rolled, d = s·t − t², grows while the speed s − 2t is positive. The loop
        // stops at 0.35·s, well before the ball halts at s/2.
        for (double t = 0.2; t < 0.35 * s; t += 0.2) {
            double d = s * t - t * t;
            double nx = ShotController.ballPos.x + d * Math.cos(dir), ny = ShotController.ballPos.y + d * Math.sin(dir);
            // Rolling off terrain 4 ends the putt with 50 added, so putts that stay on it win over
            // those that leave it.
            if (terrain(nx, ny) != 4) {
                return Math.hypot(nx - x, ny - y) + 50;
            }
            px = nx;
            py = ny;
            // The ball drops only within 6 of the target on each axis and while its speed s − 2t
            // is under 16.5; a faster ball rolls on.
            if (Math.abs(px - x) <= 6 && Math.abs(py - y) <= 6 && s - 2 * t < 16.5) {
                return 0;
            }
        }
        return Math.hypot(px - x, py - y);
    }

    /** Picks the club with 1 and 3. */
    static void club(int club) {
        while (game.clubIndex != club) {
            press(game.clubIndex < club ? 51 : 49);
        }
    }

    /** Turns the aim with short presses of 4 and 6, as near the angle as a press goes. */
    static void aim(int degrees) {
        // There are at most 80 presses, so an angle that no press brings within 2 degrees ends the
        // loop instead of hanging it.
        for (int i = 0; i < 80; i++) {
            // This is the signed shortest turn, −180 to 179. For example, degrees 10 with the aim
            // at 350 gives (10 − 350 + 540) % 360 − 180 = 20, so 6 is pressed.
            int turn = (degrees - ShotController.aimAngle + 540) % 360 - 180;
            if (Math.abs(turn) <= 2) {
                return;
            }
            press(turn < 0 ? 52 : 54);
        }
    }

    /** 5 starts the power bar, 5 stops it at the power level, 5 stops the direction bar in its middle. */
    static void swing(int power) {
        AnimatedSprite2 powerBar = (AnimatedSprite2) Phone.field(GameScreen.class, "powerBar", null);
        AnimatedSprite2 directionBar = (AnimatedSprite2) Phone.field(GameScreen.class, "directionBar", null);
        press(53);
        // The level is counted down from maxPos in bar steps; for example, maxPos 100, step 5 and
        // power 9 stop the bar at 55.
        int at = powerBar.maxPos - power * Math.abs(powerBar.step);
        waitFor("the power bar", 10000, () -> powerBar.pos == at);
        press(53);
        // shot() and putt() assume a straight swing, so the last 5 waits for state 3 with the bar
        // at endPos.
        waitFor("the direction bar", 10000, () -> GameScreen.state == 3 && directionBar.pos == directionBar.endPos);
        press(53);
    }
}

/*
 * Simulates, resolves and draws one golf shot, keeping all shot state in static fields shared with
 * GolfView, GameScreen and the canvas. init must run first: it allocates the points, loads the
 * sprites and the next three images from the TrigMath image stream, and fills the per-terrain
 * tables. startShot turns a power and an angle into either a roll (club index 0, with the green
 * slope added on terrain 4) or a lofted flight with wind, and predicts whether the landing cell is
 * terrain 4. update, throttled to updateInterval, advances the ball through stepRoll or
 * stepBallistic, copies flightX/flightY into ballPos and then handles hazard relocation, terrain 3
 * resets, holing, stopping and leaving the map. render draws either a half-scale putting view or
 * the course view around the camera.
 */
package evmera;

import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShotController {
   /**
    * Start of the current one-second blink cycle; render restarts it once more than 1000 ms have
    * passed, and onBallReset sets it.
    */
   public static long blinkStart;
   public static Image holeMarker = null;
   /**
    * Recomputed on every render call: true only when the ball is not blocked and stands on terrain
    * 4, which switches render to the putting view.
    */
   public static boolean puttingView;
   /**
    * Set by startShot when the predicted landing is off the map or on a grid cell other than
    * terrain 4, and by update from the terrain under the ball; while true, render keeps the course
    * view even on terrain 4.
    */
   public static boolean blocked;
   /**
    * Shown distance, scaled from map units by the shift-and-multiply sequences in computeDistance,
    * stepRoll and stepBallistic; showResult clears it to 0.
    */
   public static short distance;
   /**
    * Whole map-unit offsets of the ball from restPos for the current step, taken from the upper 16
    * bits of stepDx/stepDy; render adds them to restPos in the putting view.
    */
   public static int offsetX;
   public static int offsetY;
   public static AnimatedSprite greenCursor = null;
   /**
    * Ball position in map units; the course view shifts it right by 2 to get pixels, the putting
    * view by 1.
    */
   public static Point ballPos = null;
   /**
    * Ball height in map units; render divides it by 4 to pick one of five ball frames.
    */
   public static short ballHeight;
   private static long lastStepX;
   /**
    * Largest offsets reached so far in the current roll; stepRoll only moves flightX/flightY when
    * neither offset magnitude shrinks below these.
    */
   private static long prevOffsetY;
   private static long prevOffsetX;
   /**
    * Candidate position produced by stepRoll or stepBallistic; update copies it into ballPos only
    * when it lies inside the map.
    */
   public static long flightX;
   public static long flightY;
   /**
    * Position where the current shot started; out-of-map shots and terrain 3 put the ball back
    * here, and a stop on terrain 4 moves it to the new ball position.
    */
   public static Point restPos = null;
   public static Point holePos = null;
   /**
    * Displacement from restPos with 16 fractional bits; shifting right by 16 gives map units.
    */
   public static long stepDx;
   public static long stepDy;
   /**
    * Height with 16 fractional bits; update shifts it right by 16 into ballHeight, and for lofted
    * shots treats a value at or below 0 as landed.
    */
   public static long flightHeight;
   /**
    * Apex time of a lofted shot, in the same scale as stepBallistic's t: height rises until t
    * equals it and is back at zero at twice its value, which startShot also uses to predict the
    * landing point.
    */
   public static long totalTime;
   /**
    * Height gained per unit of t, about half the vertical launch speed (see startShot).
    */
   public static long climbRate;
   /**
    * Shot clock, advanced by a fixed step on each stepRoll or stepBallistic call and reset by
    * startShot.
    */
   public static long elapsedTime;
   /**
    * Aim direction in whole degrees, used directly as an index into the 360-entry TrigMath tables,
    * so it must stay within 0..359.
    */
   public static short aimAngle;
   /**
    * For a lofted shot the horizontal launch speed; for a roll the total roll speed, which
    * stepRoll reduces by loft times elapsed time.
    */
   private static long initialSpeed = 0L;
   private static long initialSpeedY = 0L;
   /**
    * Velocity components; for lofted shots the wind is already added, and stepBallistic multiplies
    * them by t to get stepDx/stepDy.
    */
   private static long vx;
   private static long vy;
   /**
    * Remaining roll speed after the last stepRoll; update only lets a roll drop into the hole
    * while this is below a fixed limit.
    */
   private static long speedLeft;
   /**
    * Launch angle in degrees for lofted shots: club loft minus the lie's entry in terrainLoftLoss;
    * 0 for rolls.
    */
   private static short launchAngle;
   /**
    * Time at which the roll speed would reach zero (initial speed divided by club 0's loft);
    * stepRoll ends the roll at 70% of it.
    */
   private static int maxTravel = 0;
   public static long lastUpdateTime;
   /**
    * Minimum milliseconds between two update steps; init sets 100.
    */
   private static short updateInterval;
   /**
    * Time of the last update step; startShot clears it so the first update after a shot always
    * steps at once.
    */
   public static long lastFrameTime;
   private static GolfGameCanvas game = null;
   public static byte terrain;
   public static long idleTime;
   public static short bounceCount;
   public static short hazardCount;
   /**
    * Selects the hint image offset; 0 draws no hint, and 1..3 index hintOffsetX/hintOffsetY.
    */
   public static byte hintIndex;
   public static Image backgroundImage = null;
   public static Image hintImage = null;
   static short[] hintOffsetX = new short[]{0, 0, 58, 44};
   static short[] hintOffsetY = new short[]{0, 40, 41, 4};
   public static AnimatedSprite greenBall = null;
   public static Image holedImage = null;
   /**
    * Loft reduction in degrees per terrain code 0..5, subtracted from the club loft in startShot;
    * init fills 0, 10 and 20 for codes 0 to 2 and 0 for the rest.
    */
   protected static byte[] terrainLoftLoss = null;
   /**
    * Index in the game texts of the message for terrain 0; the stop message uses
    * texts[terrainTextBase + terrain].
    */
   public static byte terrainTextBase;
   public static byte[] terrainBarScale = null;

   /**
    * Returns false as soon as either animated sprite fails to load; a failure while reading the
    * three images is swallowed and leaves that image null. Each TrigMath.loadImage call consumes
    * the next entry of the already opened image table, so backgroundImage, holeMarker and
    * holedImage take the table's entries in that order.
    */
   public static final boolean init(GolfGameCanvas game) {
      ShotController.game = game;
      ballPos = new Point();
      ballHeight = 0;
      holePos = new Point();
      restPos = new Point(ballPos.x, ballPos.y);
      greenBall = new AnimatedSprite();
      if(!greenBall.load(true, (short)500, true, (byte)0, 0, 0, (byte)1, "m.png")) {
         return false;
      } else {
         try {
            backgroundImage = TrigMath.loadImage();
            holeMarker = TrigMath.loadImage();
            holedImage = TrigMath.loadImage();
         } catch (Exception e) {
         }

         greenCursor = new AnimatedSprite();
         if(!greenCursor.load(true, (short)300, true, (byte)0, 0, 0, (byte)2, "arwg.png")) {
            return false;
         } else {
            updateInterval = 100;
            terrainLoftLoss = new byte[6];
            terrainLoftLoss[0] = 0;
            terrainLoftLoss[1] = 10;
            terrainLoftLoss[2] = 20;
            terrainLoftLoss[3] = 0;
            terrainLoftLoss[4] = 0;
            terrainLoftLoss[5] = 0;
            terrainTextBase = 11;
            terrainBarScale = new byte[6];
            terrainBarScale[0] = 1;
            terrainBarScale[1] = 2;
            terrainBarScale[2] = 1;
            terrainBarScale[3] = 1;
            terrainBarScale[4] = 1;
            terrainBarScale[5] = 1;
            return true;
         }
      }
   }

   /**
    * Places the ball on the ground and sets the hole; restPos stays unchanged until the next
    * startShot.
    */
   public static final void setPositions(short ballX, short ballY, short holeX, short holeY) {
      ballPos.x = ballX;
      ballPos.y = ballY;
      ballHeight = 0;
      holePos.x = holeX;
      holePos.y = holeY;
   }

   /**
    * Picks the view each frame: the putting view needs a ball that is not blocked and lies on
    * terrain 4; otherwise the course view is drawn relative to cam.
    */
   public static final void render(Point cam, Graphics g) {
      puttingView = false;
      if(!blocked && GolfView.terrainUnderBall() == 4) {
         puttingView = true;
      }

      if(puttingView) {
         g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         if(hintIndex > 0) {
            g.drawImage(hintImage, hintOffsetX[hintIndex], hintOffsetY[hintIndex], Graphics.TOP | Graphics.LEFT);
         }

         // Hole positions become putting-view pixels as twice the quarter-scale offset from the
         // green's top-left; e.g. hole x 200 with greenLeft 120 gives (50 - 30) * 2 - 4 = 36.
         g.drawImage(holeMarker, ((holePos.x >> 2) - (GolfView.greenLeft >> 2) << 1) - 4, ((holePos.y >> 2) - (GolfView.greenTop >> 2) << 1) - 1, Graphics.TOP | Graphics.LEFT);
         int screenX = ((holePos.x >> 2) - (GolfView.greenLeft >> 2) << 1) - 4;
         int screenY = ((holePos.y >> 2) - (GolfView.greenTop >> 2) << 1) - 18;
         GolfView.flagSprite.setPosition(screenX, screenY);
         GolfView.flagSprite.update(GolfGameCanvas.now);
         GolfView.flagSprite.draw(g);
         g.setColor(16715535);
         // The line is drawn one pixel left of the flag sprite and spans 20 pixels, starting just
         // above it.
         --screenX;
         g.drawLine(screenX, screenY - 1, screenX, screenY + 18);
         // The ball is placed from restPos plus the step offsets rather than from ballPos, halved
         // to putting-view pixels and shifted by 3 to centre it.
         int ballX = restPos.x + offsetX - GolfView.greenLeft;
         int ballY = restPos.y + offsetY - GolfView.greenTop;
         greenBall.setPosition((ballX >> 1) - 3, (ballY >> 1) - 3);
         // State 6 is set by showResult: the holed image replaces the ball until
         // GolfView.titleShown becomes true, after which neither is drawn.
         if(GolfView.state == 6) {
            if(!GolfView.titleShown) {
               g.drawImage(holedImage, ((holePos.x >> 2) - (GolfView.greenLeft >> 2) << 1) - 3, ((holePos.y >> 2) - (GolfView.greenTop >> 2) << 1) - 2, Graphics.TOP | Graphics.LEFT);
            }
         } else {
            greenBall.draw(g);
            greenBall.update(System.currentTimeMillis());
         }

         game.updateHudVisibility();
         greenCursor.draw(g);
      } else {
         puttingView = false;
         // A quarter of the height picks the sprite frame: 0 gives frame 4, 1 to 5 frame 3, 6 to
         // 10 frame 2, 11 to 14 frame 1, 15 and above frame 0; e.g. ballHeight 30 gives 7 and
         // frame 2.
         int height = ballHeight >> 2;
         if(height == 0) {
            GolfView.ballSprite.setFrame((byte)4);
         } else if(height <= 5) {
            GolfView.ballSprite.setFrame((byte)3);
         } else if(height <= 10) {
            GolfView.ballSprite.setFrame((byte)2);
         } else if(height < 15) {
            GolfView.ballSprite.setFrame((byte)1);
         } else {
            GolfView.ballSprite.setFrame((byte)0);
         }

         // The sprite only follows the ball while animFrame is 0, and its y is raised by the
         // height, so the shadow drawn below stays at ground level.
         if(game.animFrame == 0) {
            GolfView.ballSprite.setPosition((ballPos.x >> 2) - (cam.x >> 2) - 3, (ballPos.y >> 2) - (cam.y >> 2) - (ballHeight >> 2) - 6);
         }

         // blink cycle of one second, visible during the first half
         long blinkElapsed = System.currentTimeMillis() - blinkStart;
         if(blinkElapsed > 1000L) {
            blinkStart = System.currentTimeMillis();
            blinkElapsed = 0L;
         }

         // The marker is drawn only in the first half of each blink cycle, and never in GolfView
         // state 3.
         if(blinkElapsed < 500L && game.animFrame == 0 && GolfView.state != 3) {
            g.drawImage(GolfView.ballImage, (ballPos.x >> 2) - (cam.x >> 2) - 10, (ballPos.y >> 2) - (cam.y >> 2) - 6, Graphics.TOP | Graphics.LEFT);
         }

         g.drawImage(GameScreen.shadowImage, (ballPos.x >> 2) - (cam.x >> 2) - 2, (ballPos.y >> 2) - (cam.y >> 2), Graphics.TOP | Graphics.LEFT);
         GolfView.ballSprite.draw(g);
         // While no key is pending the cursor bob changes sign every third frame, since bobFrames
         // must exceed 2 before it flips and resets.
         if(game.pendingKey == -1) {
            ++GolfView.bobFrames;
            if(GolfView.bobFrames > 2) {
               GolfView.cursorBob *= -1;
               GolfView.bobFrames = 0;
            }
         }

         if(GolfView.state != 3) {
            g.drawImage(GolfView.cursorImage, GolfView.indicatorX, GolfView.indicatorY - GolfView.cursorBob, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   /**
    * Clears the roll guards and copies ballPos into restPos, so all later offsets are measured
    * from the shot's starting point.
    */
   public static final void startShot(int initialVelocity, short angle) {
      lastStepX = 0L;
      prevOffsetY = 0L;
      prevOffsetX = 0L;
      restPos.x = ballPos.x;
      restPos.y = ballPos.y;
      // Zeroing lastFrameTime makes the throttle check in update pass on its first call.
      lastFrameTime = 0L;
      aimAngle = angle;
      if(game.clubIndex == 0) {
         greenBall.setFrame((byte)0);
         idleTime = 0L;
         launchAngle = 0;
         hazardCount = 0;
         bounceCount = 0;
         initialSpeedY = 0L;
         // Off terrain 4 a roll keeps the given speed and aim; on terrain 4 the speed is split
         // into x/y components so the slope vector can be added.
         if(GolfView.terrainUnderBall() != 4) {
            initialSpeed = initialVelocity;
         } else {
            initialSpeed = (long)initialVelocity * (long)TrigMath.cosTable[aimAngle];
            initialSpeed = initialSpeed >> 16;
            initialSpeedY = (long)initialVelocity * (long)TrigMath.sinTable[aimAngle];
            initialSpeedY = initialSpeedY >> 16;
            vx = initialSpeed;
            vy = initialSpeedY;
            // add the green's slope to the putt
            int slopeAngle = game.slopeDirections[game.currentLevel] * 45;
            int slopeX = game.slopes[game.currentLevel] * TrigMath.cosTable[slopeAngle];
            int slopeY = game.slopes[game.currentLevel] * TrigMath.sinTable[slopeAngle];
            vx += slopeX;
            vy += slopeY;
            // Recombines the components into a speed: the squared sum is shifted back to whole
            // units, integerSqrt returns the root scaled by 1024, and the shift left by 6 brings
            // it to 16 fractional bits.
            initialSpeed = TrigMath.integerSqrt((long)(int)((vy * vy >> 16) + (vx * vx >> 16) >> 16));
            initialSpeed = initialSpeed << 6;
            // atan2Fixed gives radians scaled by 1024; multiplying by 180 and dividing by
            // halfCircle yields degrees, e.g. vy 5 and vx 0 give 1608 and 1608 * 180 / 3216 = 90.
            // When both shifted components are 0 the angle becomes 0.
            aimAngle = (short)TrigMath.normalizeAngle(TrigMath.atan2Fixed((int)(vy >> 16), (int)(vx >> 16)) * 180 / TrigMath.halfCircle);
         }

         speedLeft = initialSpeed;
         // stepRoll's speed is initialSpeed - loft * t, so this quotient is the time at which it
         // would reach zero.
         maxTravel = (int)(initialSpeed / (long)game.clubs[0].loft);
         // Rolls have no height, so climbRate is zeroed and blocked starts false.
         climbRate = 0L;
         blocked = false;
         elapsedTime = 0L;
      } else {
         byte lie = GolfView.terrainUnderBall();
         // The lie under the ball lowers the launch angle; e.g. a loft of 45 on terrain 2 launches
         // at 45 - 20 = 25 degrees.
         launchAngle = (short)(game.clubs[game.clubIndex].loft - terrainLoftLoss[lie]);
         initialSpeed = (long)initialVelocity * (long)TrigMath.cosTable[launchAngle];
         initialSpeed = initialSpeed >> 16;
         initialSpeedY = (long)initialVelocity * (long)TrigMath.sinTable[launchAngle];
         initialSpeedY = initialSpeedY >> 16;
         // The horizontal speed is split along aimAngle and the wind is added after the split, so
         // wind changes both direction and range.
         vx = (initialSpeed * (long)TrigMath.cosTable[aimAngle] >> 16) + (long)game.windX;
         vy = (initialSpeed * (long)TrigMath.sinTable[aimAngle] >> 16) + (long)game.windY;
         // The apex time is proportional to the vertical launch speed.
         totalTime = (initialSpeedY << 16) / 642688L;
         // A zero apex time would divide by zero below, so climbRate is set to 0 instead.
         if(totalTime == 0L) {
            climbRate = 0L;
         } else {
            // Multiplying and then dividing by totalTime leaves about initialSpeedY / 2 after
            // truncation; e.g. totalTime 3 and initialSpeedY 10 give 30 / 2 = 15 and 15 / 3 = 5.
            climbRate = totalTime * initialSpeedY / 2L;
            climbRate = climbRate / totalTime;
         }

         // predicted landing point, checked against the terrain grid
         short landingX = (short)(restPos.x + (vx * (totalTime << 1) >> 16));
         short landingY = (short)(restPos.y + (vy * (totalTime << 1) >> 16));
         blocked = false;
         // A landing point outside the map counts as blocked; inside, the grid cell is the map
         // position divided by 16, e.g. x 100 gives (100 >> 2) / 4 = 6, and any terrain other than
         // 4 blocks.
         if(landingX >= 0 && GolfView.mapWidth > landingX && landingY >= 0 && GolfView.mapHeight > landingY) {
            byte gridCol = (byte)((landingX >> 2) / 4);
            byte gridRow = (byte)((landingY >> 2) / 4);
            if(GolfView.terrainGrid[gridRow][gridCol] != 4) {
               blocked = true;
            }
         } else {
            blocked = true;
         }
      }

   }

   /**
    * Advances the roll by one fixed time step and returns true while the clock is below 70% of
    * maxTravel, e.g. 100 - 20 - 10 = 70 for a maxTravel of 100; past that it returns false without
    * moving anything.
    */
   public static final boolean stepRoll() {
      elapsedTime += 13107L;
      long t = elapsedTime;
      if(t < (long)(maxTravel - maxTravel / 5 - maxTravel / 10)) {
         long v0 = initialSpeed * t >> 16;
         // Travel follows constant deceleration by club 0's loft: v0 * t - loft * t² / 2.
         long travel = t * t >> 16;
         travel = v0 - game.clubs[0].loft * travel / 2L;
         speedLeft = initialSpeed - game.clubs[0].loft * t;
         // Converts travel to the shown distance as (units >> 2) * 2 * 5 >> 2; e.g. 40 units give
         // 10, 20, 100 and then 25.
         distance = (short)(travel >> 16);
         distance = (short)(distance >> 2);
         distance = (short)(distance << 1);
         distance = (short)(distance * 5);
         distance = (short)(distance >> 2);
         stepDx = travel * (long)TrigMath.cosTable[aimAngle] >> 16;
         stepDy = travel * (long)TrigMath.sinTable[aimAngle] >> 16;
         offsetX = (int)(stepDx >> 16);
         offsetY = (int)(stepDy >> 16);
         // Positions only advance when neither offset shrinks in magnitude, so the ball never
         // steps back toward restPos.
         if(TrigMath.absLong(prevOffsetX) <= TrigMath.absLong(offsetX) && TrigMath.absLong(prevOffsetY) <= TrigMath.absLong(offsetY)) {
            prevOffsetX = offsetX;
            prevOffsetY = offsetY;
            flightX = restPos.x + (stepDx >> 16);
            flightY = restPos.y + (stepDy >> 16);
         }

         // Returns true even when the guard above kept the previous position.
         return true;
      } else {
         return false;
      }
   }

   /**
    * Each call adds 500 to the clock and rescales it to 16 fractional bits per 1000, so after two
    * calls t is 65536.
    */
   public static final void stepBallistic(long frameTime) {
      elapsedTime += 500;
      long t = (elapsedTime << 16) / 1000L;
      stepDx = vx * t >> 16;
      stepDy = vy * t >> 16;
      offsetX = (int)(stepDx >> 16);
      offsetY = (int)(stepDy >> 16);
      // Distance is the travel along the aim, stepDx divided by the aim cosine; when that cosine
      // entry is 0, stepDy is used directly, and the absolute value is taken next.
      if(TrigMath.cosTable[aimAngle] == 0) {
         distance = (short)(stepDy >> 16 >> 2);
      } else {
         distance = (short)(TrigMath.absLong(stepDx / (long)TrigMath.cosTable[aimAngle]) >> 2);
      }

      distance = (short)TrigMath.absLong(distance);
      // The distance is then scaled by 5 / 2, e.g. 40 becomes 100.
      distance = (short)(distance * 5);
      distance = (short)(distance >> 1);
      flightX = restPos.x + (stepDx >> 16);
      flightY = restPos.y + (stepDy >> 16);
      // Height rises linearly until totalTime and falls symmetrically, reaching 0 at twice
      // totalTime and going negative after that, which update treats as landed.
      if(t <= totalTime) {
         flightHeight = climbRate * t >> 16;
      } else {
         flightHeight = climbRate * ((totalTime << 1) - t) >> 16;
      }

   }

   /**
    * Points the aim from the ball to the hole in whole degrees 0..359.
    */
   public static final void aimAtHole() {
      aimAngle = (short)TrigMath.normalizeAngle(TrigMath.atan2Fixed(holePos.y - ballPos.y, holePos.x - ballPos.x) * 180 / TrigMath.halfCircle);
   }

   /**
    * Straight-line ball-to-hole distance in quarter-scale units, then scaled by 5 / 2; e.g.
    * quarter offsets 12 and 16 give a root of 20, then 40, 200 and 50. Equal x values skip the
    * root and use the absolute y difference.
    */
   public static final void computeDistance() {
      if(ballPos.x == holePos.x) {
         int dy = ballPos.y - holePos.y >> 2;
         if(dy < 0) {
            dy = -dy;
         }
         distance = (short)dy;
      } else {
         long dx = (long)(ballPos.x - holePos.x >> 2);
         long dxSquared = dx * dx;
         long dy = (long)(ballPos.y - holePos.y >> 2);
         distance = (short)(TrigMath.integerSqrt(dxSquared + dy * dy) >> 10);
      }

      distance = (short)(distance << 1);

      distance = (short)(distance * 5);
      distance = (short)(distance >> 2);
   }

   /**
    * Fixes the camera at x 0 with the ball 160 units below its top, clamped to 0 and then to
    * mapHeight - 324; the upper clamp runs last, so on a map shorter than 324 the camera y ends
    * negative. E.g. mapHeight 1000 and ball y 900 give 740, clamped to 676.
    */
   public static final void updateCamera() {
      GolfView.camera.x = 0;
      short newY = (short)(ballPos.y - 160);
      if(newY < 0) {
         newY = 0;
      }

      short maxY = (short)(GolfView.mapHeight - 320 - 4);
      if(newY > maxY) {
         newY = maxY;
      }

      GolfView.camera.y = newY;
   }

   /**
    * Applies only on terrain 5 with a club index outside 3..5 and the ball at most 20 high;
    * otherwise it returns false and changes nothing.
    */
   private static final boolean relocateFromHazard() {
      if(terrain == 5 && (game.clubIndex < 3 || 5 < game.clubIndex) && ballHeight <= 20) {
         game.playTrack(7);
         byte gridCol = (byte)((ballPos.x >> 2) / 4);
         byte gridRow = (byte)((ballPos.y >> 2) / 4);
         boolean found = false;

         // move the ball to the first neighbouring cell that is neither terrain 5 nor 3
         for(int offsetY = -1; offsetY <= 1 && !found; ++offsetY) {
            byte row = (byte)(gridRow + offsetY);
            // The grid has four cells per tile, hence the bounds tileRows << 2 and tileCols << 2.
            if(row >= 0 && row < GolfView.tileRows << 2) {
               for(int offsetX = -1; offsetX <= 1; ++offsetX) {
                  byte col = (byte)(gridCol + offsetX);
                  if(col >= 0 && col < GolfView.tileCols << 2 && GolfView.terrainGrid[row][col] != 5 && GolfView.terrainGrid[row][col] != 3) {
                     // The ball goes to the far corner of the chosen cell, (col + 1) * 16 in map
                     // units, e.g. column 6 gives 112, and is then clamped inside the map.
                     ballPos.x = (short)(col * 4 + 4);
                     ballPos.x = (short)(ballPos.x << 2);
                     int margin = 12;
                     if(ballPos.x > GolfView.mapWidth - margin) {
                        ballPos.x = (short)(GolfView.mapWidth - margin);
                     }

                     ballPos.y = (short)(row * 4 + 4);
                     ballPos.y = (short)(ballPos.y << 2);
                     if(ballPos.y >= GolfView.mapHeight) {
                        ballPos.y = (short)(GolfView.mapHeight - 1);
                     }

                     found = true;
                     // break only leaves the column loop; found stops the row loop, so the first
                     // match in row-major order wins.
                     break;
                  }
               }
            }
         }

         // When no neighbour qualifies, the ball keeps its position but the shot is still reset.
         restPos.x = ballPos.x;
         restPos.y = ballPos.y;
         GolfView.resetShot();
         computeDistance();
         ballHeight = 0;
         // setState(4) runs first; the direct assignment of 7 below then overrides the state.
         GolfView.setState((byte)4);
         GameScreen.state = 0;
         updateCamera();
         GameScreen.treeSprite.finished = false;
         GameScreen.treeSprite.setFrame((byte)0);
         GolfView.state = 7;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Does nothing until updateInterval ms have passed since the last step, so the simulation
    * advances at most once per interval whatever the frame rate.
    */
   public static final void update() {
      long timeNow = System.currentTimeMillis();
      if(timeNow - lastFrameTime < (long)updateInterval) {
         return;
      } else {
         lastFrameTime = timeNow;
         long dt = timeNow - lastUpdateTime;
         boolean continueFlight = false;
         if(game.clubIndex == 0) {
            // Only stepRoll reports whether motion continues; lofted shots end through the height
            // and terrain checks below.
            continueFlight = stepRoll();
         } else {
            stepBallistic(dt);
         }

         short newX = (short)flightX;
         short newY = (short)flightY;
         // Positions outside the map go to the last branch, which returns the ball to restPos.
         if(newX >= 0 && GolfView.mapWidth > newX && newY >= 0 && GolfView.mapHeight > newY) {
            ballPos.x = newX;
            ballPos.y = newY;
            ballHeight = (short)(flightHeight >> 16);
            terrain = GolfView.terrainUnderBall();
            // A relocation ends the shot here; none of the landing checks below run for that step.
            if(relocateFromHazard()) {
               game.updateHudVisibility();
               game.lastKeyTime = timeNow;
               GolfView.ballSprite.setFrame((byte)0);
               ballHeight = 0;
               if(GolfGameCanvas.vibrateEnabled && game.clubIndex != 0) {
                  Vibrator.triggerVibrator(50);
               }

            } else {
               // Landing is checked on every roll step, but for lofted shots only once the height
               // is at or below 0.
               if(flightHeight <= 0L && game.clubIndex != 0 || game.clubIndex == 0) {
                  if(terrain == 4) {
                     blocked = false;
                  } else {
                     blocked = true;
                  }

                  // Terrain 3 puts the ball back at the shot's start, restores the saved cursor
                  // position and ends in state 8.
                  if(terrain == 3) {
                     ballPos.x = restPos.x;
                     ballPos.y = restPos.y;
                     ballHeight = 0;
                     offsetY = 0;
                     offsetX = 0;
                     terrain = GolfView.terrainUnderBall();
                     if(terrain == 4) {
                        blocked = false;
                     }

                     game.playTrack(7);
                     game.lastKeyTime = timeNow;
                     GolfView.setState((byte)4);
                     GolfView.scrollTarget.x = GolfView.cursorSaveX;
                     GolfView.scrollTarget.y = GolfView.cursorSaveY;
                     computeDistance();
                     if(!GameScreen.lastShotPutt && distance < 25 && terrain == 4) {
                        game.showTitleMessage(GolfGameCanvas.texts[26]);
                     }

                     GameScreen.state = 0;
                     GolfView.moveAim(0);
                     game.updateHudVisibility();
                     GolfView.setState((byte)8);
                     GolfView.ballSprite.setFrame((byte)0);
                     ballHeight = 0;
                     if(GolfGameCanvas.vibrateEnabled && game.clubIndex != 0) {
                        Vibrator.triggerVibrator(50);
                     }

                     return;
                  }

                  // Holing needs the ball within 8 map units of the hole on both axes; a roll must
                  // also have slowed below a fixed speed, while a lofted shot holes on any landing
                  // in that square.
                  if(holePos.x - 8 <= ballPos.x && ballPos.x <= holePos.x + 8 && holePos.y - 8 <= ballPos.y && ballPos.y <= holePos.y + 8 && (game.clubIndex != 0 || speedLeft < 1101004L)) {
                     if(GolfGameCanvas.vibrateEnabled && game.clubIndex != 0) {
                        Vibrator.triggerVibrator(50);
                     }

                     showResult();
                     GolfView.ballSprite.setFrame((byte)0);
                     ballHeight = 0;
                     return;
                  }

                  // A roll keeps going only on terrain 4 and while stepRoll still returns true;
                  // otherwise the ball stops here.
                  if(terrain != 4) {
                     continueFlight = false;
                  }

                  if(game.clubIndex == 0 && continueFlight) {
                     return;
                  }

                  offsetY = 0;
                  offsetX = 0;
                  GolfView.ballSprite.setFrame((byte)(GolfView.ballSprite.frameCount - 1));
                  ballHeight = 0;
                  // Stopping off terrain 4 shows that terrain's message, e.g. terrain 2 shows
                  // texts[13], and moves to state 11 without updating restPos.
                  if(terrain != 4) {
                     game.playTrack(10);
                     game.showTitleMessage(GolfGameCanvas.texts[terrainTextBase + terrain]);
                     GolfView.state = 11;
                     GolfView.resultTime = System.currentTimeMillis();
                     if(GolfGameCanvas.vibrateEnabled && game.clubIndex != 0) {
                        Vibrator.triggerVibrator(50);
                     }

                     return;
                  }

                  game.playTrack(11);
                  game.showTitleMessage(GolfGameCanvas.texts[terrainTextBase + 4]);
                  // A stop on terrain 4 makes the current position the start of the next shot and
                  // saves the cursor position for a later terrain 3 reset.
                  restPos.x = ballPos.x;
                  restPos.y = ballPos.y;
                  GolfView.setState((byte)4);
                  if(GolfGameCanvas.vibrateEnabled && game.clubIndex != 0) {
                     Vibrator.triggerVibrator(50);
                  }

                  GolfView.resetShot();
                  computeDistance();
                  // The extra message needs a distance under 25 on terrain 4 when the previous
                  // shot was not a putt.
                  if(!GameScreen.lastShotPutt && distance < 25 && terrain == 4) {
                     game.showTitleMessage(GolfGameCanvas.texts[26]);
                  }

                  ballHeight = 0;
                  GameScreen.state = 0;
                  game.updateHudVisibility();
                  GolfView.cursorSaveX = GolfView.scrollTarget.x;
                  GolfView.cursorSaveY = GolfView.scrollTarget.y;
               }

               // Runs after every in-map step that did not return early, including mid-flight
               // steps.
               updateCamera();
               GolfView.moveAim(0);
            }
         } else {
            // Leaving the map restores the shot's start, shows the two messages and ends the
            // tutorial.
            game.playTrack(7);
            game.showTitleMessage(GolfGameCanvas.texts[70]);
            game.showSubtitle(GolfGameCanvas.texts[17]);
            ballPos.x = restPos.x;
            ballPos.y = restPos.y;
            ballHeight = 0;
            GolfView.centerCamera();
            GameScreen.state = 0;
            updateCamera();
            computeDistance();
            terrain = GolfView.terrainUnderBall();
            GolfView.setState((byte)4);
            offsetY = 0;
            offsetX = 0;
            game.updateHudVisibility();
            if(GolfGameCanvas.vibrateEnabled && game.clubIndex != 0) {
               Vibrator.triggerVibrator(50);
            }

            GolfView.endTutorial();
         }
      }
   }

   /**
    * Restarts the blink cycle and clears the step offsets before recomputing the distance.
    */
   public static final void onBallReset(short greenLeft, short greenTop) {
      blinkStart = System.currentTimeMillis();
      offsetY = 0;
      offsetX = 0;
      puttingView = false;
      computeDistance();
   }

   /**
    * Ranks the hole by strokes minus par: one stroke shows texts[3], -2 to +2 show texts[4] to
    * texts[8], anything else a signed number, e.g. 5 strokes on par 2 show "+3". A single stroke
    * and results from -2 to 0 set rewardEarned.
    */
   private static final void showResult() {
      int difference = GolfView.strokeCount - game.parValues[game.currentLevel];
      // Track 2 plays for over-par results except on a one-stroke hole; track 1 plays otherwise.
      if(GolfView.strokeCount != 1 && difference > 0) {
         game.playTrack(2);
      } else {
         game.playTrack(1);
      }

      if(GolfView.strokeCount == 1) {
         GolfView.messageText = GolfGameCanvas.texts[3];
         GolfView.rewardEarned = true;
      } else if(difference == -2) {
         GolfView.messageText = GolfGameCanvas.texts[4];
         GolfView.rewardEarned = true;
      } else if(difference == -1) {
         GolfView.messageText = GolfGameCanvas.texts[5];
         GolfView.rewardEarned = true;
      } else if(difference == 0) {
         GolfView.messageText = GolfGameCanvas.texts[6];
         GolfView.rewardEarned = true;
      } else if(difference == 1) {
         GolfView.messageText = GolfGameCanvas.texts[7];
      } else if(difference == 2) {
         GolfView.messageText = GolfGameCanvas.texts[8];
      } else {
         // Negative values already carry a minus sign from String.valueOf, so only positive ones
         // get the "+" prefix; e.g. 2 strokes on par 5 show "-3".
         GolfView.messageText = (difference > 0 ? "+" : "") + String.valueOf(difference);
      }

      GolfView.state = 6;
      GolfView.titleShown = false;
      GolfView.holeOutTime = System.currentTimeMillis();
      distance = 0;
      // Records level + 1 in save slot 18 only in status modes 0 and 1.
      if(GolfGameCanvas.statusMode == 0 || GolfGameCanvas.statusMode == 1) {
         game.saveData[18] = (byte)(game.currentLevel + 1);
      }

   }
}

/*
 * Runs the in-play view of a golf hole: loading a hole's tiles and terrain, scrolling the camera,
 * placing the aim cursor and drawing the hole each frame. loadLevel and startLevel fill the static
 * map arrays and positions, and update drives a small state machine through the byte field state.
 * handleKey and repeatHeldKey turn presses into aim, club and scroll changes, and while the
 * tutorial runs they only accept keys that the tutorial states have switched on. Map coordinates
 * are in units of a quarter pixel, so the drawing code shifts them right by two. All state is
 * static and shared with GolfGameCanvas, ShotController and GameScreen, so initGame must run
 * before any other method.
 */
package evmera;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GolfView {
   static Image treesBackdrop = null;
   /**
    * One flag for each of 17 key slots, using the mapping described in handleKey; during the
    * tutorial a false flag makes handleKey drop that key, and states 9 and 10 and showKeyHint
    * switch flags on step by step.
    */
   static boolean[] tutorialKeys = null;
   /**
    * Water sequence step from 0 to 3: render advances it and update reacts when it reaches 3.
    */
   public static byte waterStage;
   static Image waterBackdrop = null;
   protected static byte tileRows;
   protected static byte tileCols;
   protected static Image[] tileImages = null;
   /**
    * Tile number for each 16-pixel cell of the course, 20 rows by 7 columns, filled by loadLevel
    * and drawn by drawTiles.
    */
   protected static byte[][] tileIndex = null;
   /**
    * Terrain code on a grid four times finer than the tiles in each direction, so 80 by 28 matches
    * the 20 by 7 tile grid.
    */
   protected static byte[][] terrainGrid = null;
   /**
    * Largest camera move for one panCamera call, in map units (10 pixels).
    */
   private static byte maxScroll = 40;
   /**
    * Top-left of the view in map units; this class only sets x to 0 and scrolls y.
    */
   public static Point camera;
   public static Image markerImage = null;
   public static Image cursorImage = null;
   public static int scrollStep = 4;
   /**
    * Vertical position that panCamera moves camera.y toward, set by centerCamera, key scrolling
    * and startLevel.
    */
   public static Point scrollTarget = null;
   public static long waterStageTime;
   /**
    * View position saved after each aim or club change, so the 5 key or restoreCursor can bring
    * the view back to the aim.
    */
   static short cursorSaveX;
   static short cursorSaveY;
   /**
    * Current view state; update and render branch on it, and setState should be used when the idle
    * timer or the water animation must be reset.
    */
   public static byte state = 0;
   public static AnimatedSprite flagSprite = null;
   public static short indicatorX;
   public static short indicatorY;
   public static Image ballImage = null;
   public static long resultTime;
   public static short bobFrames;
   public static long holeOutTime;
   public static boolean tutorialDone;
   private static GolfGameCanvas gameCanvas;
   public static AnimatedSprite ballSprite = null;
   public static Point aimPoint = null;
   public static boolean titleShown;
   public static short aimStep = 1;
   public static byte strokeCount = 0;
   public static short greenLeft;
   public static short greenTop;
   protected static String messageText;
   public static byte cursorBob = -1;
   public static short mapWidth;
   public static short mapHeight;
   static boolean hintShown = false;
   static boolean introShown;
   static boolean rewardEarned;
   static boolean rewardPending;
   static boolean scrolling;
   static boolean treeHelpShown;
   public static Point startPoint;

   /**
    * Shows the ball sprite's last frame and places it at half scale from the camera; the -3 and -6
    * offsets are in pixels.
    */
   public static final void centerBallSprite() {
      ballSprite.setFrame((byte)(ballSprite.frameCount - 1));
      ballSprite.setPosition((ShotController.ballPos.x - camera.x >> 1) - 3, (ShotController.ballPos.y - camera.y >> 1) - 6);
   }

   /**
    * Every state change through here restarts the 10-second idle timer that update checks in
    * states 4 and 5. State 8 also rewinds the water animation, so that the sequence in render
    * starts again from step 0.
    */
   public static final void setState(byte newState) {
      gameCanvas.lastKeyTime = System.currentTimeMillis();
      if(newState == 8) {
         GameScreen.waterSprite.finished = false;
         GameScreen.waterSprite.setFrame((byte)0);
         waterStage = 0;
         waterStageTime = GolfGameCanvas.now;
      }

      state = newState;
   }

   /**
    * Each loading step runs only if the one before it succeeded. If the ball or flag sprite fails
    * to load, the method returns early and leaves the later images, points and tiles unset.
    */
   public static final void initGame(GolfGameCanvas canvas) {
      tutorialKeys = new boolean[17];
      tileIndex = new byte[20][7];
      terrainGrid = new byte[80][28];
      state = 1;
      gameCanvas = canvas;
      camera = new Point();
      startPoint = new Point();
      tileImages = new Image[67];

      ballSprite = new AnimatedSprite();
      // Loading the ball sprite is the gate for the rest of the setup.
      if(!ballSprite.load(true, (short)230, false, (byte)0, 0, 0, (byte)5, "ball.png")) {
         ;
      } else {
         ballSprite.finished = true;
         canvas.repaint();
         canvas.serviceRepaints();

         flagSprite = new AnimatedSprite();
         if(!flagSprite.load(true, (short)200, true, (byte)0, 0, 0, (byte)3, "flag.png")) {
            ;
         } else {
            try {
               // loadImage takes no argument, so these five calls must stay in this order to give
               // each field its image.
               markerImage = TrigMath.loadImage();
               ballImage = TrigMath.loadImage();
               cursorImage = TrigMath.loadImage();
               treesBackdrop = TrigMath.loadImage();
               waterBackdrop = TrigMath.loadImage();
            } catch (Exception e) {
               ;
            }

            // Forces a synchronous repaint between loading stages.
            canvas.repaint();
            canvas.serviceRepaints();
            aimPoint = new Point();
            scrollTarget = new Point();
            InputStream tileStream = null;
            // One buffer of 256 bytes is reused for every tile.
            byte[] tileData = new byte[256];

            try {
               tileStream = Connector.openInputStream(TrigMath.resourcePrefix.concat("tile.img"));

               // 67 tiles of 16x16 pixels, 256 bytes each
               for(byte index = 0; index < 67; ++index) {
                  new DataInputStream(tileStream).readFully(tileData);
                  tileImages[index] = com.siemens.mp.ui.Image.createRGBImage(tileData, 16, 16, 5);
               }

               tileStream.close();
            } catch (Exception e) {
               ;
            }

            // Drops the buffer and asks for garbage collection before play starts.
            tileData = null;
            System.gc();
         }
      }
   }

   /**
    * Puts the aim point in the middle of the 320-unit (80-pixel) view, then clamps to the map. For
    * example, aimPoint.y 100 gives -60, which clamps to 0. With mapHeight 1280 and aimPoint.y
    * 1200, the top would be 1040, which clamps to 956. The camera is then moved toward this target
    * by panCamera.
    */
   public static final void centerCamera() {
      short top = (short)(aimPoint.y - 160);
      if(top < 0) {
         top = 0;
      }

      short maxTop = (short)(mapHeight - 320 - 4);
      if(top > maxTop) {
         top = maxTop;
      }

      scrollTarget.x = 0;
      scrollTarget.y = top;
   }

   /**
    * The ball position divided by 16 gives a terrain cell, which covers four pixels. For example,
    * ball (200, 520) reads terrainGrid[32][12]. The byte casts hold for any cell index up to 127.
    */
   public static final byte terrainUnderBall() {
      return terrainGrid[(byte)((ShotController.ballPos.y >> 2) / 4)][(byte)((ShotController.ballPos.x >> 2) / 4)];
   }

   /**
    * Resets the per-hole flags and reloads the map, then places the ball, wind, club and aim in
    * that order, because placeAim needs the club and ball position. The camera starts at the top
    * with its scroll target at the bottom, and update's state 2 runs the intro pan down the
    * course. The wind card and slope panel images are then redrawn for this hole.
    */
   public static final boolean startLevel(byte levelIndex) {
      hintShown = false;
      introShown = false;
      GameScreen.player.setPosition(34, 16);
      scrolling = false;
      GameScreen.rewardSprite.setFrame((byte)0);
      GameScreen.rewardSprite.finished = true;
      if(!loadLevel(levelIndex)) {
         return false;
      } else {
         centerBallSprite();
         ballSprite.setFrame((byte)(ballSprite.frameCount - 1));
         gameCanvas.randomizeWind();
         // clubImageY picks the strip offset of the club image; for example, club 13 with a frame
         // height of 4 gives 68 - 52 = 16.
         gameCanvas.clubIndex = 13;
         gameCanvas.clubImageY = 68 - gameCanvas.clubIndex * gameCanvas.clubFrame.y;
         placeAim();
         camera.x = 0;
         camera.y = 0;
         scrollTarget.x = 0;
         scrollTarget.y = (short)(mapHeight - 320 - 4);
         ShotController.onBallReset(greenLeft, greenTop);
         rewardEarned = false;
         state = 2;
         bobFrames = 0;
         cursorSaveX = 0;
         // The saved view is only clamped at 0 here, unlike centerCamera, which also clamps at the
         // bottom.
         cursorSaveY = (short)(aimPoint.y - 160);
         if(cursorSaveY < 0) {
            cursorSaveY = 0;
         }

         gameCanvas.canShowDistance = true;
         gameCanvas.canShowWind = true;
         gameCanvas.canShowClub = true;
         gameCanvas.canShowSlope = false;
         treeHelpShown = false;
         // Draws a 20 by 13 card: a filled RGB box, the wind strength in white, and a black
         // border.
         Graphics cardGraphics = gameCanvas.windCard.getGraphics();
         cardGraphics.setColor(225, 55, 190);
         cardGraphics.fillRect(1, 1, 18, 11);
         cardGraphics.setColor(16777215);
         cardGraphics.setFont(gameCanvas.smallFont);
         cardGraphics.drawString(String.valueOf(gameCanvas.windStrength), 2, 2, Graphics.TOP | Graphics.LEFT);
         cardGraphics.setColor(0);
         cardGraphics.drawRect(0, 0, 19, 12);
         // The clip limits the icon strip to one frame, and windIconY shifts the strip so that
         // frame is the one shown; the clip is then reset to the full 104 by 80 area.
         cardGraphics.setClip(10, 3, gameCanvas.iconImage.getWidth(), gameCanvas.iconFrameHeight);
         cardGraphics.drawImage(gameCanvas.iconImage, 10, 3 + gameCanvas.windIconY, Graphics.TOP | Graphics.LEFT);
         cardGraphics.setClip(0, 0, 104, 80);
         Graphics panelGraphics = gameCanvas.slopePanel.getGraphics();
         panelGraphics.setColor(0);
         panelGraphics.drawRect(0, 0, gameCanvas.slopePanelWidth, 12);
         panelGraphics.setColor(225, 55, 190);
         panelGraphics.fillRect(1, 1, gameCanvas.slopePanelWidth - 1, 11);
         panelGraphics.setColor(16777215);
         panelGraphics.setFont(gameCanvas.smallFont);
         panelGraphics.drawString(GolfGameCanvas.texts[18], 1, 2, Graphics.TOP | Graphics.LEFT);
         panelGraphics.setClip(gameCanvas.slopePanelWidth - gameCanvas.iconImage.getWidth(), 3, gameCanvas.iconImage.getWidth(), gameCanvas.iconFrameHeight);
         // Picks the slope icon frame by moving the strip up by the current hole's slope times the
         // frame height.
         panelGraphics.drawImage(gameCanvas.iconImage, gameCanvas.slopePanelWidth - gameCanvas.iconImage.getWidth(), 3 - gameCanvas.slopes[gameCanvas.currentLevel] * gameCanvas.iconFrameHeight, Graphics.TOP | Graphics.LEFT);
         panelGraphics.setClip(0, 0, 104, 80);
         return true;
      }
   }

   /**
    * Recomputes the aim from scratch and points the camera at it, in that order, so the camera
    * uses the new aim point.
    */
   public static final void resetShot() {
      placeAim();
      centerCamera();
   }

   /**
    * Aims straight at the hole and adds a random offset. nextInt() % 15 can be negative, so the
    * offset is between -14 and 14 angle steps before the angle is normalized. The aim point is the
    * ball position plus the club range along that angle; the tables are fixed point, so >> 16
    * removes the scale. Club 0 is used only when the terrain code is 4, and elsewhere club 0 is
    * replaced by club 7.
    */
   public static final void placeAim() {
      ShotController.aimAtHole();
      int jitter = (new Random()).nextInt() % 15;
      ShotController.aimAngle += jitter;
      ShotController.aimAngle = (short)TrigMath.normalizeAngle(ShotController.aimAngle);
      short angle = ShotController.aimAngle;
      if(ShotController.terrain == 4) {
         gameCanvas.clubIndex = 0;
         // The long cast keeps range times table value from overflowing int before the shift.
         aimPoint.x = (short)((int)((long)gameCanvas.clubs[gameCanvas.clubIndex].range * TrigMath.cosTable[angle] >> 16));
         aimPoint.y = (short)((int)((long)gameCanvas.clubs[gameCanvas.clubIndex].range * TrigMath.sinTable[angle] >> 16));
         aimPoint.x += ShotController.ballPos.x;
         aimPoint.y += ShotController.ballPos.y;
      } else {
         if(gameCanvas.clubIndex == 0) {
            gameCanvas.clubIndex = 7;
         }

         aimPoint.x = (short)((int)((long)gameCanvas.clubs[gameCanvas.clubIndex].range * TrigMath.cosTable[angle] >> 16));
         aimPoint.y = (short)((int)((long)gameCanvas.clubs[gameCanvas.clubIndex].range * TrigMath.sinTable[angle] >> 16));
         aimPoint.x += ShotController.ballPos.x;
         aimPoint.y += ShotController.ballPos.y;
      }
   }

   /**
    * Moves camera.y toward scrollTarget.y by at most maxScroll in one call. For example, a gap of
    * 100 moves 40, and a gap of -15 moves -15. The return value comes from moveCamera, so it is
    * false once an edge of the map stops the camera.
    */
   public static final boolean panCamera() {
      short delta = (short)(scrollTarget.y - camera.y);
      if(delta >= 0) {
         return delta <= maxScroll?moveCamera(delta):moveCamera((short)maxScroll);
      } else {
         return -delta <= maxScroll?moveCamera(delta):moveCamera((short)(-maxScroll));
      }
   }

   /**
    * Applies a signed move and clamps to between 0 and mapHeight - 324. It returns false when a
    * clamp was applied, which state 2 in update uses to detect the end of the intro pan; a move
    * that lands exactly on the bottom limit still returns true.
    */
   private static boolean moveCamera(short delta) {
      short newY = (short)(camera.y + delta);
      if(delta >= 0) {
         short maxY = (short)(mapHeight - 320 - 4);
         if(newY <= maxY) {
            camera.y = newY;
            return true;
         } else {
            camera.y = maxY;
            return false;
         }
      } else if(newY <= 0) {
         camera.y = 0;
         return false;
      } else {
         camera.y = newY;
         return true;
      }
   }

   /**
    * Draws only the tile rows that touch the 80-pixel view. Map units are shifted down by 2 to get
    * pixels and by 4 more to get tile rows. For example, camera.y 100 is pixel 25, which gives
    * rows 1 to 6, with the first row drawn at y -9. The rows are seven tiles wide, and any
    * exception while drawing ends the loop for this frame.
    */
   public static final void drawTiles(Graphics g) {
      short firstRow = (short)(camera.y >> 2 >> 4);
      short lastRow = (short)(camera.y + 320 >> 2 >> 4);
      short rowY = (short)((firstRow << 4) - (camera.y >> 2));

      try {
         for(int row = firstRow; row <= lastRow; ++row) {
            for(int col = 0; col <= 6; ++col) {
               g.drawImage(tileImages[tileIndex[row][col]], (short)(col << 4), rowY, Graphics.TOP | Graphics.LEFT);
            }

            rowY += 16;
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Draws the tiles (unless panSwitch is false or the putting view is on), the flag and the ball
    * layer, and then the HUD pieces chosen by state. The flag pole is a line one pixel left of the
    * sprite, running from one pixel above it to 14 below. The indicator is recomputed each frame
    * except in state 6, whose hole-out display does not move the cursor.
    */
   public static final void render(Graphics g, boolean panSwitch) {
      if(panSwitch && !ShotController.puttingView) {
         drawTiles(g);
      }

      int flagX = (ShotController.holePos.x >> 2) - (camera.x >> 2) - 5;
      int flagY = (ShotController.holePos.y >> 2) - (camera.y >> 2) - 13;
      flagSprite.setPosition(flagX, flagY);
      flagSprite.update(GolfGameCanvas.now);
      flagSprite.draw(g);
      g.setColor(16715535);
      flagX--;
      g.drawLine(flagX, flagY - 1, flagX, flagY + 14);
      g.drawImage(markerImage, flagX + 1, flagY + 8, Graphics.TOP | Graphics.LEFT);
      ShotController.render(camera, g);
      if(state != 6) {
         updateIndicator();
      }

      if(ShotController.puttingView) {
         gameCanvas.drawSlopePanel(g);
      }

      switch(state) {
      case 2:
      case 5:
      case 9:
         gameCanvas.drawCounter(g);
         break;
      case 3:
      case 4:
      case 10:
         gameCanvas.drawClub(g);
         gameCanvas.drawCounter(g);
         break;
      case 6:
         gameCanvas.drawCounter(g);
         if(!GameScreen.rewardSprite.finished) {
            g.setColor(16777215);
            // The reward animation sits on a white disc; the four offset black arcs make an
            // outline about two pixels thick.
            g.fillArc(22, 11, 59, 59, 0, 360);
            GameScreen.rewardSprite.draw(g);
            g.setColor(0);
            g.drawArc(21, 10, 61, 61, 0, 360);
            g.drawArc(20, 10, 61, 61, 0, 360);
            g.drawArc(21, 10, 60, 60, 0, 360);
            g.drawArc(21, 11, 60, 60, 0, 360);
         }
         break;
      case 7:
         g.drawImage(treesBackdrop, 34, 9, Graphics.TOP | Graphics.LEFT);
         GameScreen.treeSprite.draw(g);
         break;
      case 8:
         g.drawImage(waterBackdrop, 34, 9, Graphics.TOP | Graphics.LEFT);
         // The water sequence is timed here, not in update. Step 0 waits one frame delay and then
         // becomes 1, and the sprite clock restarts so the animation starts cleanly. Step 1 plays
         // until the sprite finishes and becomes 2. Step 2 waits another delay and becomes 3,
         // which update then handles.
         if(waterStage == 1) {
            GameScreen.waterSprite.update(GolfGameCanvas.now);
            GameScreen.waterSprite.draw(g);
            if(GameScreen.waterSprite.finished) {
               ++waterStage;
               waterStageTime = GolfGameCanvas.now;
            }
         } else if(GolfGameCanvas.now - waterStageTime > GameScreen.waterSprite.frameDelay) {
            ++waterStage;
            waterStageTime = GolfGameCanvas.now;
            if(waterStage == 1) {
               GameScreen.waterSprite.lastFrameTime = waterStageTime;
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Moves the aim by angleDelta and then keeps the aim point inside the allowed area. In the
    * putting view that area is the green, 192 by 160 units from greenLeft and greenTop; otherwise
    * it is the whole map. When a bound is hit, the other coordinate is moved along the same ray
    * from the ball so the direction is kept. For example, ball (100, 500) with dx -200 and dy -100
    * gives x -100, which is clamped to 0 with y = 500 + (-100)(-100)/(-200) = 450.
    */
   public static final void moveAim(int angleDelta) {
      int angle = TrigMath.normalizeAngle(ShotController.aimAngle + angleDelta);
      int dx = gameCanvas.clubs[gameCanvas.clubIndex].range * TrigMath.cosTable[angle] >> 16;
      int x = ShotController.ballPos.x + dx;
      int dy = gameCanvas.clubs[gameCanvas.clubIndex].range * TrigMath.sinTable[angle] >> 16;
      int y = ShotController.ballPos.y + dy;
      if(ShotController.puttingView) {
         // Each x clamp is followed by a check against y, so a ray that leaves through a corner
         // ends up clamped on both axes.
         int maxX = greenLeft + 192;
         int maxY = greenTop + 160;
         if(x < greenLeft) {
            x = greenLeft;
            y = ShotController.ballPos.y;
            if(dx != 0) {
               y += dy * (x - ShotController.ballPos.x) / dx;
            }
         } else if(maxX <= x) {
            x = maxX - 1;
            y = ShotController.ballPos.y;
            if(dx != 0) {
               y += dy * (x - ShotController.ballPos.x) / dx;
            }
         }

         if(y < greenTop) {
            y = greenTop;
            x = ShotController.ballPos.x;
            if(dy != 0) {
               x += dx * (y - ShotController.ballPos.y) / dy;
            }
         } else if(y >= maxY) {
            y = maxY - 4;
            x = ShotController.ballPos.x;
            if(dy != 0) {
               x += dx * (y - ShotController.ballPos.y) / dy;
            }
         }
      } else {
         if(x < 0) {
            x = 0;
            y = ShotController.ballPos.y + dy * (x - ShotController.ballPos.x) / dx;
         } else if(mapWidth <= x) {
            x = mapWidth - 1;
            y = ShotController.ballPos.y + dy * (x - ShotController.ballPos.x) / dx;
         }

         if(y < 0) {
            y = 0;
            x = ShotController.ballPos.x + dx * (y - ShotController.ballPos.y) / dy;
         } else if(mapHeight <= y) {
            y = mapHeight - 1;
            x = ShotController.ballPos.x + dx * (y - ShotController.ballPos.y) / dy;
         }
      }

      ShotController.aimAngle = (short)angle;
      aimPoint.x = (short)x;
      aimPoint.y = (short)y;
   }

   /**
    * Converts aimPoint to the screen position of the cursor graphic. In the putting view it is
    * half scale from the green's corner; otherwise it is quarter scale from the camera. It only
    * runs on screen 0. In the putting view the result moves ShotController.greenCursor; otherwise
    * it goes to indicatorX and indicatorY for drawing.
    */
   public static final void updateIndicator() {
      if(gameCanvas.screen == 0) {
         int x;
         int y;
         if(ShotController.puttingView) {
            x = aimPoint.x - greenLeft >> 1;
            y = aimPoint.y - greenTop >> 1;
         } else {
            x = (aimPoint.x >> 2) - (camera.x >> 2);
            y = (aimPoint.y >> 2) - (camera.y >> 2);
         }

         // When aiming and not scrolling, the cursor is centred on the point by moving it 6 or 7
         // and 9 pixels, and is held at the screen edges. Points near the left or top edge snap to
         // 0 instead of going negative.
         if(state == 4 && !scrolling && state != 10) {
            if(ShotController.puttingView) {
               if(y < 8) {
                  y = 0;
               } else {
                  y -= 6;
               }

               if(x < 4) {
                  x = 0;
               } else if(x > 99) {
                  x = 98;
               } else {
                  x -= 6;
               }
            } else {
               if(y < 8) {
                  y = 0;
               } else {
                  y -= 9;
               }

               if(x < 4) {
                  x = 0;
               } else if(x > 88) {
                  x = 88;
               } else {
                  x -= 7;
               }
            }
         }

         // While scrolling or in state 5, the same centring offsets are applied with no edge
         // clamp.
         if(state == 4 && scrolling || state == 5) {
            if(ShotController.puttingView) {
               y -= 6;
               x -= 6;
            } else {
               y -= 9;
               x -= 7;
            }
         }

         if(ShotController.puttingView) {
            ShotController.greenCursor.setPosition(x, y);
         } else {
            indicatorX = (short)x;
            indicatorY = (short)y;
         }

      }
   }

   /**
    * Called while a key is held, and speeds up repeated input. Aim keys add (14 - clubIndex) / 5 +
    * 1 to aimStep, capped at 15 - clubIndex. For example, with club 4 the step grows by 3 up to
    * 11, and with club 13 it grows by 1 to at most 2. Scroll keys grow scrollStep by one per
    * repeat. The keys are then handled again through handleKey, so the tutorial filter still
    * applies.
    */
   public static final void repeatHeldKey() {
      if(gameCanvas.pendingKey == Canvas.KEY_NUM4 || gameCanvas.pendingKey == Canvas.KEY_NUM6 || gameCanvas.pendingKey == -61 || gameCanvas.pendingKey == -62) {
         aimStep += (14 - gameCanvas.clubIndex) / 5 + 1;
         if(aimStep > 14 - gameCanvas.clubIndex) {
            aimStep = (short)(15 - gameCanvas.clubIndex);
         }

         handleKey(gameCanvas.pendingKey);
      }

      if((state == 5 || state == 4) && (gameCanvas.pendingKey == Canvas.KEY_NUM2 || gameCanvas.pendingKey == Canvas.KEY_NUM8)) {
         ++scrollStep;
         handleKey(gameCanvas.pendingKey);
      }

      if(state == 5) {
         if(gameCanvas.pendingKey == -59 || gameCanvas.pendingKey == -60 || gameCanvas.pendingKey == -13 || gameCanvas.pendingKey == -14) {
            ++scrollStep;
            handleKey(gameCanvas.pendingKey);
         }
      }

   }

   /**
    * Restores the step sizes for the next press of a key.
    */
   public static final void resetKeyRepeat() {
      aimStep = 1;
      scrollStep = 20;
   }

   /**
    * During the tutorial, shows each help text once. Setting its flags also opens the matching
    * keys in handleKey. The club-key hint switches on slots 4, 6, 12 and 13, which are the aim
    * keys, and the aim-key hint switches on slot 5, the swing key.
    */
   private static final void showKeyHint(int key) {
      if(gameCanvas.tutorial && !tutorialDone) {
         if(state == 5) {
            if((key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8 || key == -59 || key == -60 || key == -13 || key == -14) && !tutorialKeys[5]) {
               gameCanvas.startScroll(GolfGameCanvas.texts[44]);
               tutorialKeys[5] = true;
            }
         } else if(state == 4) {
            if((key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3 || key == -59 || key == -60 || key == -13 || key == -14) && !(tutorialKeys[4] | tutorialKeys[6] | tutorialKeys[12] | tutorialKeys[13])) {
               gameCanvas.startScroll(GolfGameCanvas.texts[40]);
               tutorialKeys[4] = true;
               tutorialKeys[6] = true;
               tutorialKeys[12] = true;
               tutorialKeys[13] = true;
            } else if((key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6 || key == -61 || key == -62) && !tutorialKeys[5]) {
               gameCanvas.startScroll(GolfGameCanvas.texts[44]);
               tutorialKeys[5] = true;
            }
         }

         if(key == Canvas.KEY_NUM5) {
            gameCanvas.hideScroll();
         }

      }
   }

   /**
    * Takes a press only in aiming state 4 or viewing state 5. While the tutorial runs, keys are
    * checked against tutorialKeys first, and once the tutorial is finished a press only closes an
    * open scroll text before the usual handling.
    */
   protected static final void handleKey(int key) {
      if(state != 4 && state != 5) {
         return;
      }

      if(gameCanvas.tutorial) {
         if(tutorialDone && gameCanvas.scrollActive) {
            gameCanvas.hideScroll();
         } else if(!tutorialDone) {
            // only keys whose flag is enabled are accepted: digits map to 0..9, -59..-62 to 10..13, -4 to 14, -13 to 15, -14 to 16
            if(key < 0) {
               if(key == -4 && !tutorialKeys[14]) {
                  return;
               }

               if(key == -13) {
                  if(!tutorialKeys[15]) {
                     return;
                  }
               } else if(key == -14) {
                  if(!tutorialKeys[16]) {
                     return;
                  }
               } else if(!tutorialKeys[-49 - key]) {
                  return;
               }
            } else if(!tutorialKeys[key - Canvas.KEY_NUM0]) {
               return;
            }
         }
      }

      showKeyHint(key);
      // A press of 5 after scrolling away first brings the view back to the saved aim view. In
      // state 4 that uses up the press, and in state 5 it goes on into the checks below.
      if(key == Canvas.KEY_NUM5 && (scrollTarget.x != cursorSaveX || scrollTarget.y != cursorSaveY)) {
         scrollTarget.x = cursorSaveX;
         scrollTarget.y = cursorSaveY;
         if(state == 4) {
            return;
         }
      }

      gameCanvas.updateHudVisibility();
      scrolling = false;
      if(state == 5 || state == 4) {
         // Keys 2 and 8 scroll in both states, but -59/-13 and -60/-14 scroll only in state 5,
         // because in state 4 they change the club below. The target is clamped to between 0 and
         // the bottom limit.
         if(key == Canvas.KEY_NUM2 || state == 5 && (key == -59 || key == -13)) {
            scrollTarget.y -= scrollStep;
            if(scrollTarget.y < 0) {
               scrollTarget.y = 0;
            }

            scrolling = true;
            return;
         }

         if(key == Canvas.KEY_NUM8 || state == 5 && (key == -60 || key == -14)) {
            scrollTarget.y += scrollStep;
            short maxY = (short)(mapHeight - 320 - 4);
            if(scrollTarget.y >= maxY) {
               scrollTarget.y = maxY;
            }

            scrolling = true;
            return;
         }

         // Key 0 saves the current screen and opens screen 7 with display index 0 or 1, depending
         // on the view state.
         if(key == Canvas.KEY_NUM0 && gameCanvas.screen != 7) {
            gameCanvas.returnState = gameCanvas.screen;
            if(state == 5) {
               HeroImageDisplay.currentIndex = 0;
            } else {
               HeroImageDisplay.currentIndex = 1;
            }

            HeroImageDisplay.pendingReset = true;
            gameCanvas.screen = 7;
            gameCanvas.updateHudVisibility();
         } else if(state == 5) {
            gameCanvas.showTitleMessage(GolfGameCanvas.texts[22]);
            gameCanvas.showSubtitle(GolfGameCanvas.texts[24]);
            setState((byte)4);
            state = 10;
            centerCamera();
            gameCanvas.updateHudVisibility();
            return;
         }
      }

      // Only state 4 reaches this switch, apart from the key-0 case from state 5, where screen is
      // already 7 and the case just breaks. Each aim or club change moves the aim, recentres the
      // view outside the putting view, and saves that view for the 5 key.
      switch(key) {
      case -62:
      case Canvas.KEY_NUM6:
         moveAim(aimStep);
         if(!ShotController.puttingView) {
            centerCamera();
         }

         cursorSaveX = scrollTarget.x;
         cursorSaveY = scrollTarget.y;
         return;
      case -61:
      case Canvas.KEY_NUM4:
         moveAim(-aimStep);
         if(!ShotController.puttingView) {
            centerCamera();
         }

         cursorSaveX = scrollTarget.x;
         cursorSaveY = scrollTarget.y;
         return;
      case -60:
      case -14:
      case Canvas.KEY_NUM1:
         // Club changes are locked on terrain code 4, where placeAim fixes club 0. Elsewhere the
         // lowest club reached is 1, and track 6 is played at either end of the range.
         if(ShotController.terrain == 4) {
            return;
         }

         if(gameCanvas.clubIndex == 0) {
            gameCanvas.playTrack(6);
            return;
         }

         gameCanvas.playTrack(4);
         if(gameCanvas.clubIndex - 1 >= 0) {
            --gameCanvas.clubIndex;
         }

         if(ShotController.terrain != 4 && gameCanvas.clubIndex == 0) {
            gameCanvas.clubIndex = 1;
            gameCanvas.playTrack(6);
         }

         // Changing the club changes the range, so moveAim(0) re-places the aim point at the
         // current angle and clamps it.
         gameCanvas.clubImageY = 68 - gameCanvas.clubIndex * gameCanvas.clubFrame.y;
         moveAim(0);
         if(!ShotController.puttingView) {
            centerCamera();
         }

         cursorSaveX = scrollTarget.x;
         cursorSaveY = scrollTarget.y;
         return;
      case -59:
      case -13:
      case Canvas.KEY_NUM3:
         if(ShotController.terrain == 4) {
            return;
         }

         if(gameCanvas.clubIndex == gameCanvas.clubs.length - 1) {
            gameCanvas.playTrack(6);
            return;
         }

         gameCanvas.playTrack(3);
         if(gameCanvas.clubIndex + 1 <= gameCanvas.clubs.length - 1) {
            gameCanvas.clubIndex++;
         }

         gameCanvas.clubImageY = 68 - gameCanvas.clubIndex * gameCanvas.clubFrame.y;
         moveAim(0);
         if(!ShotController.puttingView) {
            centerCamera();
         }

         cursorSaveX = scrollTarget.x;
         cursorSaveY = scrollTarget.y;
         return;
      case Canvas.KEY_NUM0:
         if(gameCanvas.screen != 7) {
            gameCanvas.returnState = gameCanvas.screen;
            HeroImageDisplay.pendingReset = true;
            if(state == 5) {
               HeroImageDisplay.currentIndex = 0;
            } else {
               HeroImageDisplay.currentIndex = 1;
            }

            gameCanvas.screen = 7;
            gameCanvas.updateHudVisibility();
            return;
         }
         break;
      // Key 5 starts the swing; GameScreen now owns the shot.
      case Canvas.KEY_NUM5:
         gameCanvas.showSwing();
         gameCanvas.updateHudVisibility();
         GameScreen.state = 4;
      }

   }

   /**
    * Advances the view state machine once per frame, using the shared clock. drawOverlay is
    * cleared here and set again only in states 4 and 5. States 9 and 10 are one-pass setup steps
    * leading into 5 and 4. States 11 and 12 wait after a ball ends up among the trees or in the
    * water before finishShot.
    */
   public static final void update() {
      gameCanvas.drawOverlay = false;
      long now = GolfGameCanvas.now;
      ShotController.greenCursor.update(now);
      switch(state) {
      case 2:
         // The intro pans down the map 20 units per frame until moveCamera hits the bottom. It
         // then shows the hole number and par, and once that message closes it goes through 9 into
         // viewing state 5.
         if(introShown) {
            if(!hintShown) {
               hintShown = true;
               gameCanvas.showTitleMessage(GolfGameCanvas.texts[1].concat(String.valueOf(gameCanvas.currentLevel + 1)));
               gameCanvas.showSubtitle(GolfGameCanvas.texts[2].concat(String.valueOf(gameCanvas.parValues[gameCanvas.currentLevel])));
            } else if(!gameCanvas.messageActive) {
               // setState is used for its idle-timer reset, and state is then moved straight to 9.
               setState((byte)5);
               state = 9;
               gameCanvas.updateHudVisibility();
               gameCanvas.showTitleMessage(GolfGameCanvas.texts[21]);
               gameCanvas.showSubtitle(GolfGameCanvas.texts[24]);
            }
         } else if(!moveCamera((short)20)) {
            introShown = true;
         }
         break;
      case 3:
         ShotController.update();
         break;
      case 4:
         // Outside the tutorial, 10 seconds without a key shows help texts 19 and 20 and restarts
         // the timer, so the help repeats every 10 seconds.
         if(!gameCanvas.tutorial && now - gameCanvas.lastKeyTime >= 10000L) {
            gameCanvas.lastKeyTime = now;
            gameCanvas.showTitleMessage(GolfGameCanvas.texts[19]);
            gameCanvas.showSubtitle(GolfGameCanvas.texts[20]);
         }

         if(camera.y != scrollTarget.y) {
            panCamera();
            if(camera.y == scrollTarget.y) {
               gameCanvas.updateHudVisibility();
            }
         }

         gameCanvas.drawOverlay = true;
         break;
      case 5:
         if(!gameCanvas.tutorial && now - gameCanvas.lastKeyTime >= 10000L) {
            gameCanvas.lastKeyTime = now;
            gameCanvas.showTitleMessage(GolfGameCanvas.texts[19]);
            gameCanvas.showSubtitle(GolfGameCanvas.texts[20]);
         }

         if(camera.y != scrollTarget.y) {
            panCamera();
            if(camera.y == scrollTarget.y) {
               gameCanvas.updateHudVisibility();
            }
         }

         gameCanvas.drawOverlay = true;
         break;
      case 6:
         // The result message appears 500 ms after holing out and is shown only once. Subtitle 9
         // appears when this hole has no stored result (-128) or the stored value is below the
         // points for this score against par, unless the status mode is 2 or the tutorial is
         // running.
         if(now - holeOutTime >= 500L) {
            if(!titleShown) {
               gameCanvas.showTitleMessage(messageText);
               if(gameCanvas.saveData[gameCanvas.currentLevel] == -128 || gameCanvas.saveData[gameCanvas.currentLevel] < gameCanvas.pointsFor(strokeCount - gameCanvas.parValues[gameCanvas.currentLevel])) {
                  if(GolfGameCanvas.statusMode != 2 && !gameCanvas.tutorial) {
                     gameCanvas.showSubtitle(GolfGameCanvas.texts[9]);
                  }
               }

               if(rewardEarned) {
                  rewardPending = true;
               } else {
                  rewardPending = false;
                  GameScreen.rewardSprite.finished = true;
               }
            }

            titleShown = true;
         }

         // The reward animation only plays after the message has closed. The pending flag starts
         // it once, and when it is finished the hole ends, either back to the menu or to a
         // restart, or by recording the score and opening the course panel.
         if(!gameCanvas.messageActive && titleShown) {
            GameScreen.rewardSprite.update(now);
            if(rewardPending) {
               GameScreen.rewardSprite.finished = false;
               rewardPending = false;
            }

            if(GameScreen.rewardSprite.finished) {
               if(GolfGameCanvas.statusMode == 2) {
                  if(gameCanvas.tutorial && gameCanvas.tutorialFromMenu) {
                     gameCanvas.enterMenu();
                  } else {
                     gameCanvas.restartLevel();
                  }
               } else if(gameCanvas.tutorial && gameCanvas.tutorialFromMenu) {
                  gameCanvas.enterMenu();
               } else {
                  gameCanvas.drawOverlay = false;
                  gameCanvas.recordStroke();
                  // Level index 17 is the last entry of the 18-entry offset table read by
                  // loadLevel.
                  if(gameCanvas.currentLevel == 17) {
                     GolfGameCanvas.infoShown = true;
                     if(gameCanvas.scoreSum > GolfGameCanvas.highScore) {
                        GolfGameCanvas.highScore = (short)gameCanvas.scoreSum;
                     }
                  }

                  gameCanvas.showCoursePanel();
                  GolfGameCanvas.gameMode = 3;
                  GolfGameCanvas.maxLevel = gameCanvas.currentLevel;
                  gameCanvas.clearPending = true;
                  gameCanvas.ballSprite.setFrame((byte)0);
                  gameCanvas.ballSprite.setPosition(84, 1);
                  gameCanvas.beginStats();
               }
            }
         }
         break;
      case 7:
         // After the tree animation, shows the terrain text for the ball's cell. The first time
         // outside the tutorial, state 12 waits for that message and then opens help screen 7 with
         // index 3; otherwise the 2-second wait in state 11 starts at once.
         if(GameScreen.treeSprite.finished) {
            gameCanvas.showTitleMessage(GolfGameCanvas.texts[ShotController.terrainTextBase + terrainUnderBall()]);
            if(treeHelpShown || gameCanvas.tutorial) {
               state = 11;
               resultTime = now;
               ballSprite.setFrame((byte)(ballSprite.frameCount - 1));
               break;
            }

            treeHelpShown = true;
            state = 12;
         } else {
            GameScreen.treeSprite.update(now);
         }
         break;
      case 8:
         // Step 3 is set by render's water sequence; this returns to aiming with the water
         // messages.
         if(waterStage == 3) {
            endTutorial();
            gameCanvas.showTitleMessage(GolfGameCanvas.texts[ShotController.terrainTextBase + 3]);
            gameCanvas.showSubtitle(GolfGameCanvas.texts[17]);
            state = 4;
         }
         break;
      case 9:
         if(gameCanvas.tutorial) {
            if(!gameCanvas.messageActive) {
               if(!tutorialDone) {
                  // Tutorial setup for viewing: only slots 2, 8, 10, 11, 15 and 16, the scroll
                  // keys, are accepted.
                  for(byte index = 0; index < tutorialKeys.length; ++index) {
                     tutorialKeys[index] = false;
                  }

                  tutorialKeys[8] = true;
                  tutorialKeys[2] = true;
                  tutorialKeys[11] = true;
                  tutorialKeys[10] = true;
                  tutorialKeys[16] = true;
                  tutorialKeys[15] = true;
                  gameCanvas.startScroll(GolfGameCanvas.texts[38]);
               }

               state = 5;
               gameCanvas.updateHudVisibility();
            }
         } else {
            state = 5;
            gameCanvas.updateHudVisibility();
         }
         break;
      case 10:
         if(gameCanvas.tutorial) {
            if(!gameCanvas.messageActive) {
               if(!tutorialDone) {
                  // Tutorial setup for aiming: only slots 1, 3, 10, 11, 15 and 16, the club keys,
                  // are accepted, and showKeyHint opens the aim and swing keys later.
                  for(byte index = 0; index < tutorialKeys.length; ++index) {
                     tutorialKeys[index] = false;
                  }

                  tutorialKeys[11] = true;
                  tutorialKeys[10] = true;
                  tutorialKeys[3] = true;
                  tutorialKeys[1] = true;
                  tutorialKeys[16] = true;
                  tutorialKeys[15] = true;
                  gameCanvas.startScroll(GolfGameCanvas.texts[39]);
               }

               state = 4;
            }
         } else {
            state = 4;
         }
         break;
      case 11:
         if(now - resultTime >= 2000L) {
            finishShot();
         }
         break;
      case 12:
         if(!gameCanvas.messageActive) {
            state = 11;
            resultTime = now;
            ballSprite.setFrame((byte)(ballSprite.frameCount - 1));
            gameCanvas.returnState = 0;
            HeroImageDisplay.pendingReset = true;
            HeroImageDisplay.currentIndex = 3;
            gameCanvas.screen = 7;
            gameCanvas.updateHudVisibility();
         }
      }

   }

   /**
    * Points the camera back at the view saved after the last aim change.
    */
   static final void restoreCursor() {
      if(scrollTarget.x != cursorSaveX || scrollTarget.y != cursorSaveY) {
         scrollTarget.x = cursorSaveX;
         scrollTarget.y = cursorSaveY;
      }

   }

   /**
    * Ends a shot. The resting position is recorded before resetShot, so the new aim and camera use
    * it. The aim view is saved after centerCamera so that the 5 key returns to it. moveAim(0) then
    * clamps the random aim from placeAim to the map or the green.
    */
   private static final void finishShot() {
      ShotController.restPos.x = ShotController.ballPos.x;
      ShotController.restPos.y = ShotController.ballPos.y;
      setState((byte)4);
      resetShot();
      ShotController.computeDistance();
      // Message 26 is shown when the shot that just ended was not a putt but left the ball on
      // terrain code 4 within distance 25.
      if(!GameScreen.lastShotPutt && ShotController.distance < 25 && ShotController.terrain == 4) {
         gameCanvas.showTitleMessage(GolfGameCanvas.texts[26]);
      }

      ShotController.ballHeight = 0;
      GameScreen.state = 0;
      gameCanvas.updateHudVisibility();
      cursorSaveX = scrollTarget.x;
      cursorSaveY = scrollTarget.y;
      ShotController.updateCamera();
      moveAim(0);
      endTutorial();
   }

   /**
    * Runs only once for each tutorial. It shows the closing text, and it sets save slot 19 only
    * when the tutorial was not started from the menu.
    */
   public static final void endTutorial() {
      if(gameCanvas.tutorial && !tutorialDone) {
         tutorialDone = true;
         gameCanvas.startScroll(GolfGameCanvas.texts[45].concat("      "));
         if(!gameCanvas.tutorialFromMenu) {
            gameCanvas.saveData[19] = 1;
         }
      }

   }

   /**
    * Reads the hole from two resources. In trn.pak, a 36-byte header holds a two-byte offset for
    * each of 18 holes, counted from the end of the header. Each hole has a hint number, the green
    * corner, four position values, the tile grid size and the tile numbers. trn.bin holds 8
    * terrain bytes for each of the 67 tiles. All positions are multiplied by 4 into map units. Any
    * exception ends loading at that point, and the method returns true in either case.
    */
   private static boolean loadLevel(byte level) {
      InputStream stream = null;
      strokeCount = 0;

      try {
         stream = Connector.openInputStream(TrigMath.resourcePrefix.concat("trn.pak"));
         // header holds an offset table, two bytes per level
         byte[] buf = new byte[36];
         new DataInputStream(stream).readFully(buf, 0, 36);
         stream.skip((short)TrigMath.toUnsignedShort(buf[2 * level], buf[2 * level + 1]));
         ShotController.hintIndex = (byte)stream.read();
         // The stored hint number is one higher than the hint index; a result above 0 loads image
         // g<index>.png below.
         --ShotController.hintIndex;
         buf = new byte[4];
         new DataInputStream(stream).readFully(buf, 0, 4);
         greenLeft = (short)TrigMath.toUnsignedShort(buf[1], buf[0]);
         greenTop = (short)TrigMath.toUnsignedShort(buf[3], buf[2]);
         greenLeft <<= 2;
         greenTop <<= 2;
         buf = new byte[8];
         new DataInputStream(stream).readFully(buf, 0, 8);
         ShotController.setPositions((short)(TrigMath.toUnsignedShort(buf[1], buf[0]) << 2), (short)(TrigMath.toUnsignedShort(buf[3], buf[2]) << 2), (short)(TrigMath.toUnsignedShort(buf[5], buf[4]) << 2), (short)(TrigMath.toUnsignedShort(buf[7], buf[6]) << 2));
         tileRows = (byte)stream.read();
         tileCols = (byte)stream.read();
         // The width is fixed at 416 units, which is 104 pixels.
         mapWidth = 416;
         // For example, 20 tile rows give 20 * 16 * 4 = 1280 units.
         mapHeight = (short)(tileRows * 16 << 2);

         int row;
         for(row = 0; row < tileRows; ++row) {
            for(int col = 0; col < tileCols; ++col) {
               tileIndex[row][col] = (byte)stream.read();
            }
         }

         stream.close();
         stream = null;
         stream = Connector.openInputStream(TrigMath.resourcePrefix.concat("trn.bin"));
         buf = new byte[536];
         new DataInputStream(stream).readFully(buf);
         stream.close();
         stream = null;

         // each tile has 8 bytes, each byte packs two terrain cells as nibbles, giving a 4x4 grid per tile
         for(row = 0; row < tileRows; ++row) {
            for(int col = 0; col < tileCols; ++col) {
               int offset = tileIndex[row][col] * 8;

               for(int cell = 0; cell < 8; ++cell) {
                  // Byte number cell fills grid row cell / 2 and columns 2 * (cell & 1) and the
                  // one after it. For example, cell 5 fills row 2 and columns 2 and 3 of the
                  // tile's 4 by 4 block; the upper four bits go to the left column and the lower
                  // four to the right.
                  byte gridCol = (byte)((cell & 1) << 1);
                  byte gridRow = (byte)((cell >> 1) + row * 4);
                  gridCol = (byte)(gridCol + col * 4);
                  terrainGrid[gridRow][gridCol] = (byte)(buf[offset] >> 4);
                  terrainGrid[gridRow][gridCol + 1] = (byte)(buf[offset] & 15);
                  ++offset;
               }
            }
         }

         buf = null;
         if(ShotController.hintIndex > 0) {
            ShotController.hintImage = Image.createImage("g".concat(String.valueOf(ShotController.hintIndex)).concat(".png"));
         }

         // Terrain for the start position is cached so that placeAim and the club keys can check
         // it.
         ShotController.terrain = terrainUnderBall();
      } catch (Exception e) {
         ;
      }

      System.gc();
      return true;
   }
}

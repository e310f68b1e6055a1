/*
 * Runs the swing screen as a static state machine shared with GolfGameCanvas, GolfView and
 * ShotController; init must run before initSprites, since the bars are built with the game
 * reference it stores. Key 5 presses in keyPressed move state from 0 to 2 (only the power bar
 * updates), then 3 (power bar paused, direction bar updating), then 6. update moves 6 to 5, where
 * paint grows a band and an inset circle over animFrame 0 to 6, and then to 1, where the player
 * swings and the ball climbs until it finishes and control returns with state 0. In putting view,
 * states 5 and 6 fire at once. fireShot turns the two bar positions into the strength and angle
 * handed to ShotController.
 */
package evmera;

import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {

    static Image background = null;
    /**
     * Swing phase: 0 idle, 2 and 3 bar setting, 6 waiting on a message, 5 band animation, 1 swing
     * and ball flight, 4 a one-step return to 0 used by the tutorial.
     */
    public static byte state = 0;
    public static boolean lastShotPutt;
    private static AnimatedSprite2 directionBar = null;
    private static AnimatedSprite2 powerBar = null;
    /**
     * Left edge and right end of the band for each animFrame 0 to 6 in state 5; update stops
     * advancing at 6, so the index never passes the last entry.
     */
    static short[] barWidths = {10, 40, 80, 104, 104, 104, 104};
    static short[] barOffsets = {0, 0, 0, 24, 64, 104, 140};
    static long animTime;
    static byte animFrame;
    static Image rightCap = null;
    static Image leftCap = null;
    /**
     * Circle sizes for band frames 2 and 3, set in loadImages only when every image loads.
     */
    static byte stage2Width;
    static byte stage2Height;
    static byte stage1Size;
    static byte stage3Size;
    /**
     * Tutorial count of key 5 presses, capped at 3 and reset to 0 in state 4.
     */
    static byte keyPresses;

    public static AnimatedSprite player = null;
    public static AnimatedSprite rewardSprite = null;
    public static AnimatedSprite treeSprite = null;
    public static AnimatedSprite waterSprite = null;
    public static AnimatedSprite ballSprite = null;
    public static boolean shotFired;
    public static Point startPoint = null;
    public static Image shadowImage = null;
    /**
     * Time of the last ball step; the ball moves at most once per shotInterval milliseconds.
     */
    public static long lastShot;
    public static short shotInterval;
    private static GolfGameCanvas game;

    /**
     * Filled in initSprites: first with the curve given to powerBar.setCurve, then overwritten
     * with shot strengths indexed by bar step.
     */
    private static int[] powerTable = null;
    public static Image flagImage = null;

    /**
     * If a bar's effect fails to load, the method returns, leaving later fields null. The table
     * length is the number of bar steps, |(maxPos - minPos) / step| + 1, and ten entries are
     * written, so the power bar must span at least ten steps.
     */
    public static final void initSprites() {
        directionBar = new AnimatedSprite2(game, "barr", "dirc", true, (short) 45, (short) 69, (short) 69, (short) 50, (short) 82, (short) 66, (short) 225, (byte) 8);
        if (!directionBar.loadEffect((short) 300, (byte) 67, (byte) 72, (byte) 2, "tinta")) {
            return;
        }
        powerBar = new AnimatedSprite2(game, "bar", "cur", true, (short) 0, (short) 69, (short) 69, (short) 2, (short) 38, (short) 2, (short) 200, (byte) 4);
        if (!powerBar.loadEffect((short) 300, (byte) 0, (byte) 69, (byte) 2, "fill")) {
            return;
        }

        powerTable = new int[(int) TrigMath.absLong((powerBar.maxPos - powerBar.minPos) / powerBar.step) + 1];

        powerTable[9] = -50;
        powerTable[8] = -60;
        powerTable[7] = -70;
        powerTable[6] = -80;
        powerTable[5] = -90;
        powerTable[4] = -100;
        powerTable[3] = -110;
        powerTable[2] = -120;
        powerTable[1] = -130;
        powerTable[0] = -140;

        powerBar.setCurve(powerTable);

        // reused afterwards as the 16.16 fixed-point shot strength table
        powerTable[0] = 0;
        powerTable[1] = 22000;
        powerTable[2] = 31000;
        powerTable[3] = 37000;
        powerTable[4] = 43000;
        powerTable[5] = 48000;
        powerTable[6] = 52000;
        powerTable[7] = 56000;
        powerTable[8] = 60000;
        powerTable[9] = 65536;

    }

    /**
     * Stores the shared game reference and creates a 104 by 80 background buffer and the player,
     * whose 4-frame image plays once as a 6-step sequence at 100 ms per step. The ball is a copy
     * of GolfView.ballSprite marked finished, so it stays still until a shot fires.
     */
    public static final void init(GolfGameCanvas g) {
        game = g;
        background = Image.createImage(104, 80);
        player = new AnimatedSprite();
        if (!player.load(true, (short) 100, false, (byte) 0, 34, 16, (byte) 4, "body.png")) {
            return;
        }
        byte[] frameList = new byte[6];
        frameList[0] = 0;
        frameList[1] = 1;
        frameList[2] = 2;
        frameList[3] = 2;
        frameList[4] = 0;
        frameList[5] = 3;
        // From here on player.frameCount is 6, so update's fire check at frameCount - 2 lands on
        // step 4, the same step at which paint shows the flag.
        player.setSequence(frameList);
        startPoint = new Point((short) 58, (short) 37);
        ballSprite = new AnimatedSprite(GolfView.ballSprite);
        ballSprite.finished = true;
        shotFired = false;
    }

    /**
     * Each sprite plays its sequence once at the given step delay; the tree and water sequences
     * hold one frame for several steps before playing through.
     */
    public static final void loadSpriteSet() {

        rewardSprite = new AnimatedSprite();
        if (!rewardSprite.load(true, (short) 150, false, (byte) 0, 36, 17, (byte) 5, "rwrd.png")) {
            return;
        }
        byte[] frameList = new byte[12];
        frameList[0] = 0;
        frameList[1] = 1;
        frameList[2] = 2;
        frameList[3] = 3;
        frameList[4] = 4;
        frameList[5] = 3;
        frameList[6] = 4;
        frameList[7] = 3;
        frameList[8] = 4;
        frameList[9] = 2;
        frameList[10] = 1;
        frameList[11] = 0;
        rewardSprite.setSequence(frameList);

        treeSprite = new AnimatedSprite();
        if (!treeSprite.load(true, (short) 150, false, (byte) 0, 34, 31, (byte) 4, "trees.png")) {
            return;
        }
        byte[] frameList2 = new byte[10];
        frameList2[0] = 3;
        frameList2[1] = 3;
        frameList2[2] = 3;
        frameList2[3] = 3;
        frameList2[4] = 3;
        frameList2[5] = 3;
        frameList2[6] = 0;
        frameList2[7] = 1;
        frameList2[8] = 2;
        frameList2[9] = 3;
        treeSprite.setSequence(frameList2);

        waterSprite = new AnimatedSprite();
        if (!waterSprite.load(true, (short) 125, false, (byte) 0, 34, 9, (byte) 4, "watr.png")) {
            return;
        }
        byte[] frameList3 = new byte[11];
        frameList3[0] = 5;
        frameList3[1] = 5;
        frameList3[2] = 5;
        frameList3[3] = 5;
        frameList3[4] = 5;
        frameList3[5] = 0;
        frameList3[6] = 1;
        frameList3[7] = 2;
        frameList3[8] = 3;
        frameList3[9] = 4;
        frameList3[10] = 5;
        waterSprite.setSequence(frameList3);

    }

    /**
     * A failed load skips the rest of the try block, including the circle sizes; the 50 ms ball
     * step interval and lastShot are set either way.
     */
    public static final void loadImages() {

        try {
            rightCap = TrigMath.loadImage();
            leftCap = TrigMath.loadImage();
            shadowImage = TrigMath.loadImage();
            flagImage = TrigMath.loadImage();
            stage2Width = 15;
            stage2Height = 18;
            stage1Size = 16;
            stage3Size = 28;
        } catch (Exception e) {
        }

        shotInterval = 50;
        lastShot = 0;
    }

    /**
     * Redraws GolfView's tiles into the background buffer, restarts the idle timer, rewinds the
     * player, parks the ball at startPoint, resets both bars and returns to state 0 before showing
     * a title message.
     */
    public static final void prepareSwing(Point pt) {
        if (background != null) {
            GolfView.drawTiles(background.getGraphics());
        }

        game.lastKeyTime = System.currentTimeMillis();

        player.finished = false;
        player.setFrame((byte) 0);
        ballSprite.finished = true;
        ballSprite.setPosition(startPoint.x, startPoint.y);
        ballSprite.setFrame((byte) 0);
        shotFired = false;
        powerBar.reset();
        directionBar.reset();
        state = 0;
        game.showTitleMessage("prep4display 11");
    }

    /**
     * Draws the background and the course, then the state overlay unless putting view is on, and
     * the bars on top.
     */
    public static final void paint(Graphics canvas) {
        canvas.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        GolfView.render(canvas, false);
        if (!ShotController.puttingView) {
            // Band frame: a green strip edged in white and black, running from
            // barOffsets[animFrame] to barWidths[animFrame] + 2, capped by rightCap and, from
            // frame 2 on, by leftCap when its x would not be negative.
            if (state == 5) {
                canvas.setColor(0, 244, 0);
                canvas.fillRect(barOffsets[animFrame], 27, barWidths[animFrame] + 3, 18);
                canvas.setColor(0xFFFFFF);
                canvas.drawLine(barOffsets[animFrame], 26, barWidths[animFrame] + 2, 26);
                canvas.drawLine(barOffsets[animFrame], 45, barWidths[animFrame] + 2, 45);
                canvas.setColor(0);
                canvas.drawLine(barOffsets[animFrame], 25, barWidths[animFrame] + 2, 25);
                canvas.drawLine(barOffsets[animFrame], 46, barWidths[animFrame] + 2, 46);
                if (barWidths[animFrame] >= 0) {
                    canvas.drawImage(rightCap, barWidths[animFrame] + 2, 25, Graphics.TOP | Graphics.LEFT);
                }
                if (animFrame > 1) {
                    if (barOffsets[animFrame] - leftCap.getWidth() >= 0) {
                        canvas.drawImage(leftCap, barOffsets[animFrame] - leftCap.getWidth() + 2, 25, Graphics.TOP | Graphics.LEFT);
                    }
                }
                canvas.setColor(0);
                // Frames 2 and 3 draw a growing white disc holding a clipped part of the player
                // image; frames 4 to 6 draw the full disc with the live player and ball, as state
                // 1 does.
                if (animFrame == 2) {
                    canvas.setColor(0xFFFFFF);
                    canvas.fillArc(40, 23, stage2Width + 8, stage2Height + 8, 0, 360);
                    TrigMath.drawClippedImage(canvas, 44, 27, GameScreen.player.image, 6, 13, 15, 18);
                    canvas.setColor(0);
                    canvas.drawArc(39, 22, stage2Width + 9, stage2Height + 9, 0, 360);
                    canvas.drawArc(39, 21, stage2Width + 10, stage2Height + 10, 0, 360);
                    canvas.drawArc(38, 22, stage2Width + 10, stage2Height + 10, 0, 360);
                    canvas.drawArc(39, 22, stage2Width + 10, stage2Height + 10, 0, 360);
                } else if (animFrame == 3) {
                    canvas.setColor(0xFFFFFF);
                    canvas.fillArc(33, 19, stage3Size + 5, stage3Size + 5, 0, 360);
                    TrigMath.drawClippedImage(canvas, 42, 21, GameScreen.player.image, 7, 8, 16, 28);
                    canvas.setColor(0);
                    canvas.drawArc(33, 18, stage3Size + 6, stage3Size + 6, 0, 360);
                    canvas.drawArc(32, 17, stage3Size + 7, stage3Size + 7, 0, 360);
                    canvas.drawArc(32, 18, stage3Size + 7, stage3Size + 7, 0, 360);
                    canvas.drawArc(32, 17, stage3Size + 8, stage3Size + 8, 0, 360);
                } else if (animFrame > 3) {
                    canvas.setColor(0xFFFFFF);
                    canvas.fillArc(27, 11, 48, 48, 0, 360);
                    player.draw(canvas);
                    ballSprite.draw(canvas);
                    canvas.setColor(0);
                    canvas.drawArc(25, 11, 50, 50, 0, 360);
                    canvas.drawArc(26, 11, 50, 50, 0, 360);
                    canvas.drawArc(26, 12, 49, 49, 0, 360);
                    canvas.drawArc(26, 11, 49, 49, 0, 360);
                }
            } else if (state == 1) {
                canvas.setColor(0xFFFFFF);
                canvas.fillArc(27, 11, 48, 48, 0, 360);
                player.draw(canvas);
                ballSprite.draw(canvas);
                canvas.setColor(0);
                canvas.drawArc(25, 11, 50, 50, 0, 360);
                canvas.drawArc(26, 11, 50, 50, 0, 360);
                canvas.drawArc(26, 12, 49, 49, 0, 360);
                canvas.drawArc(26, 11, 49, 49, 0, 360);
            }
        }

        powerBar.draw(canvas);
        directionBar.draw(canvas);
        // Step 4 of the player is where update fires the shot.
        if (!ShotController.puttingView && state == 1 && player.frame == 4) {
            canvas.drawImage(flagImage, 50, 35, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static final void update() {
        long timeNow = System.currentTimeMillis();
        // After 10 s with no key in states 0, 2 or 3 the hint text shows again and the timer
        // restarts, so it repeats every 10 s.
        if (timeNow - game.lastKeyTime >= 10000) {
            if (state == 0 || state == 2 || state == 3) {
                game.lastKeyTime = timeNow;
                game.showTitleMessage(GolfGameCanvas.texts[43]);
            }
        }
        // While the camera's y has not reached scrollTarget's, outside states 1, 4 and 5, the call
        // only pans and skips the state logic, so the bars stand still.
        if (GolfView.camera.y != GolfView.scrollTarget.y && state != 1 && state != 5 && state != 4) {
            GolfView.panCamera();
            return;
        }
        switch (state) {
            case 1:
                powerBar.update();
                directionBar.update();
                // Once fired, the ball climbs 1 pixel per shotInterval with club 0 and 2 pixels
                // with other clubs, until its own animation finishes.
                if (shotFired || ShotController.puttingView) {
                    if (ballSprite.finished || ShotController.puttingView) {
                        // Hands control to screen 0 and restarts ShotController's clocks so its
                        // elapsed time counts from now.
                        game.screen = 0;
                        ShotController.lastUpdateTime = System.currentTimeMillis();
                        ShotController.lastFrameTime = System.currentTimeMillis();
                        ShotController.elapsedTime = 0;
                        state = 0;
                        break;
                    } else {
                        if (timeNow - lastShot >= shotInterval) {
                            lastShot = timeNow;
                            if (game.clubIndex == 0) {
                                ballSprite.setPosition(ballSprite.originX, ballSprite.originY - 1);
                            } else {
                                ballSprite.setPosition(ballSprite.originX, ballSprite.originY - 2);
                            }
                        }
                    }
                }

                // Fires once, at the player's step frameCount - 2; shotFired blocks repeats. The
                // ball jumps 1 or 3 pixels at once and its animation clock starts now.
                if (player.frame == player.frameCount - 2 && !shotFired) {
                    game.playTrack(8);
                    if (GolfGameCanvas.vibrateEnabled) {
                        Vibrator.triggerVibrator(100);
                    }
                    shotFired = true;

                    ballSprite.finished = false;
                    ballSprite.lastFrameTime = timeNow;
                    lastShot = timeNow;

                    if (game.clubIndex == 0) {
                        ballSprite.setPosition(ballSprite.originX, ballSprite.originY - 1);
                    } else {
                        ballSprite.setPosition(ballSprite.originX, ballSprite.originY - 3);
                    }
                }
                // Animations stand still while a message is active; their clocks are not adjusted,
                // so the next step may come on the first call afterwards.
                if (!game.messageActive) {
                    player.update(timeNow);
                    ballSprite.update(timeNow);
                }
                break;
            case 2:
                powerBar.update();
                break;
            case 3:
                powerBar.update();
                directionBar.update();
                break;
            case 4:
                // In tutorial mode, waits for the message to close, then restarts the hint scroll
                // and the key count unless the tutorial is done.
                if (game.tutorial) {
                    if (!game.messageActive) {
                        if (!GolfView.tutorialDone) {
                            keyPresses = 0;
                            game.startScroll(GolfGameCanvas.texts[43]);
                        }
                        state = 0;
                    }
                } else {
                    state = 0;
                }
                break;
            case 5:
                powerBar.update();
                directionBar.update();
                if (ShotController.puttingView) {
                    startSwing();
                    fireShot();
                    state = 1;
                } else if (animFrame == 6) {
                    startSwing();
                    fireShot();
                    state = 1;
                    game.playTrack(9);
                } else if (timeNow - animTime > 20) {
                    animTime = timeNow;
                    animFrame++;
                }
                break;
            case 6:
                powerBar.update();
                directionBar.update();
                if (ShotController.puttingView) {
                    startSwing();
                    fireShot();
                    state = 1;
                } else if (!game.messageActive) {
                    state = 5;
                    animTime = System.currentTimeMillis();
                    animFrame = 0;
                }
                break;
            case 0:
            default:
                break;
        }
        // drawOverlay is kept off while the band or the swing is showing.
        if (state == 1 || state == 5) {
            game.drawOverlay = false;
        }
    }

    /**
     * Restarts the player swing from step 0 and stops the ball animation; track 12 plays for club
     * 0, track 9 for other clubs.
     */
    public static final void startSwing() {
        player.finished = false;
        player.setFrame((byte) 0);
        ballSprite.finished = true;
        if (game.clubIndex == 0) {
            game.playTrack(12);
        } else {
            game.playTrack(9);
        }
    }

    /**
     * Tutorial only: each key 5 press up to the third advances the hint, showing texts 41, then
     * 42, then hiding the scroll; later presses hide it again.
     */
    private static final void showSwingHint(int keyCode) {
        if (game.tutorial && !GolfView.tutorialDone) {
            if (keyCode == Canvas.KEY_NUM5) {
                if (keyPresses < 3) {
                    keyPresses++;
                }
                switch (keyPresses) {
                    case 1:
                        game.startScroll(GolfGameCanvas.texts[41]);
                        break;
                    case 2:
                        game.startScroll(GolfGameCanvas.texts[42]);
                        break;
                    case 3:
                        game.hideScroll();
                        break;
                    default:
                        break;
                }
            }
            return;
        }

    }

    /**
     * Keys are ignored in states 1 and 5. In the tutorial, until three key 5 presses are counted,
     * every other key is dropped.
     */
    protected static final void keyPressed(int keyCode) {
        if (state == 1 || state == 5) {
            return;
        }
        if (game.tutorial && !GolfView.tutorialDone) {
            if (keyPresses < 3) {
                if (keyCode != Canvas.KEY_NUM5) {
                    return;
                }
            }
        }

        showSwingHint(keyCode);

        switch (keyCode) {
            // Opens screen 7, saving the current screen in returnState; a press while already on
            // screen 7 does nothing.
            case Canvas.KEY_NUM0:
                if (game.screen == 7) {
                    break;
                }
                game.returnState = game.screen;
                HeroImageDisplay.currentIndex = 2;
                HeroImageDisplay.pendingReset = true;
                game.screen = 7;
                break;
            case Canvas.KEY_NUM5:
                switch (state) {
                    case 0:
                        // Both bars take their scale from the terrain under the ball as the power
                        // bar starts.
                        powerBar.setScale(ShotController.terrainBarScale[GolfView.terrainUnderBall()]);
                        directionBar.setScale(ShotController.terrainBarScale[GolfView.terrainUnderBall()]);
                        state = 2;
                        return;
                    case 2:
                        state = 3;
                        powerBar.pause();
                        game.playTrack(5);
                        return;
                    case 3:
                        directionBar.pause();
                        // When the direction bar stops at endPos, its effect animation is synced
                        // to the power bar's frame and clock.
                        if (directionBar.pos == directionBar.endPos) {
                            directionBar.effect.frame = powerBar.effect.frame;
                            directionBar.effect.lastFrameTime = powerBar.effect.lastFrameTime;
                        }
                        // Both bars at endPos show texts[25] with track 13, otherwise track 5
                        // plays; either way state 6 then waits for any message.
                        if (powerBar.pos == powerBar.endPos && directionBar.pos == directionBar.endPos) {
                            game.showTitleMessage(GolfGameCanvas.texts[25]);
                            game.playTrack(13);
                            state = 6;
                        } else {
                            game.playTrack(5);
                            state = 6;
                        }
                        return;
                }
        }
    }

    /**
     * Angle example: aimAngle 90 with directionBar.pos 5 above endPos gives 85, which TrigMath
     * then normalizes.
     */
    public static final void fireShot() {
        int strength, curveIndex;
        int finalAngle;
        finalAngle = TrigMath.normalizeAngle(ShotController.aimAngle - (directionBar.pos - directionBar.endPos));
        ShotController.updateCamera();
        GolfView.state = 3;
        // curveIndex counts steps down from maxPos, so pos at maxPos gives index 0 and strength 0.
        // The product is taken as long before the 16-bit shift: power 100 gives 100 * 48000 >> 16
        // = 73 at index 5, and 100 at index 9.
        curveIndex = (int) ((powerBar.maxPos - powerBar.pos) / TrigMath.absLong(powerBar.step));
        strength = (int) ((long) game.clubs[game.clubIndex].power * powerTable[curveIndex] >> 16);
        ShotController.startShot(strength, (short) finalAngle);
        // Counts the stroke and records in lastShotPutt whether putting view was on.
        GolfView.strokeCount++;
        lastShotPutt = ShotController.puttingView;
    }
}

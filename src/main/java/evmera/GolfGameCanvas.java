/*
 * Runs the whole game on one canvas. startGame builds the back buffer, calls initialize to load
 * fonts, strings, images, sounds and layout tables, then reads the save file and starts a thread.
 * That thread repaints about every 50 ms. Each paint consumes the last pressed key, advances the
 * logic of the current screen, then draws it. The screen code picks the course view (0), swing
 * screen (1), main menu (2), hole panel (3), score card (5), credits (6), help pages (7), intro
 * (8) or loading (14). Menu choices come back through the on...Selected callbacks, and popups and
 * tickers draw over every screen.
 */
package evmera;

import com.siemens.mp.game.Light;
import com.siemens.mp.io.File;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.MediaException;
import com.siemens.mp.media.Player;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GolfGameCanvas
        extends Canvas
        implements Runnable, NavigationListener
{
    /**
     * Cleared together with the other intro flags when startGame enters the intro screen.
     */
    boolean gameStarted;

    /**
     * Set by drawIntro once the text stage of the intro has been reached.
     */
    boolean logoDone;

    boolean creditsDone;

    boolean titleDone;

    boolean fadeDone;

    /**
     * Set on the first intro frame so the second logo is loaded only after 2500 ms have passed.
     */
    boolean textDone;

    /**
     * drawLoading draws the splash only on the first loading frame and then only extends the
     * progress line over it.
     */
    boolean splashDrawn = false;

    /**
     * Screens that draw incrementally (credits, intro, score card) fill the screen white once
     * while this is true and then clear it.
     */
    boolean clearPending = false;

    boolean introFinished = false;

    /**
     * Created and started by startGame, and runs run() until stopped is set.
     */
    Thread gameThread = null;
    Image windCard = null;
    Image slopePanel = null;
    Image overlayImage = null;
    /**
     * Right edges of the two distance slots: index 0 sits at the right of the screen, index 1 near
     * the left.
     */
    short[] slotRight;
    /**
     * Left x of the coloured fill behind each distance slot, three pixels inside the slot width.
     */
    short[] slotLeft;
    short slopePanelX;
    /**
     * Vertical offset of the club strip; drawClub clips the strip so only the frame lined up by
     * this offset shows.
     */
    int clubImageY;

    byte slotWidth = 0;

    byte slopePanelWidth = 0;

    MenuList menuList = null;

    public static String nick;

    static Display display;

    private NavigationListener navListener;
    /**
     * Set by dispatchKey to the current screen code; the next paint opens the matching in-game
     * menu instead of drawing, then resets it to -1.
     */
    byte pendingState = -1;

    static boolean soundEnabled = true;

    static boolean lightEnabled = true;

    static boolean vibrateEnabled = true;

    String[] clubNames = null;

    public static String[] texts = null;

    static Player[] players = null;

    static int currentTrack = -1;

    /**
     * Time the main menu was entered; if timeoutReset is still false 5000 ms later, paint opens
     * menu list 9 by itself.
     */
    static long screenTimer;

    /**
     * False while the menu idle timer is armed; set true by a key press or once the timer fires.
     */
    static boolean timeoutReset = true;

    /**
     * Value 3 makes a key on the score card continue to the next hole; onGameOverSelected sets 2
     * before showing the card.
     */
    public static byte gameMode;

    /**
     * Highest hole index shown with strokes and points on the score card, taken from saved
     * progress.
     */
    public static byte maxLevel;

    /**
     * True while the tutorial flag in saveData[19] is still 0; it selects the three-label help box
     * and is cleared by the first key on the hole panel.
     */
    public boolean hintMode;

    /**
     * 0 is a new round, 1 is a continued round, 2 is free hole selection; in mode 2 progress is
     * not stored and the panel help box is shown.
     */
    public static byte statusMode = -1;

    public boolean tutorial = false;

    public boolean tutorialFromMenu = false;

    public static boolean infoShown = false;

    /**
     * Blocks updatePanel while a pause menu is open over the hole panel.
     */
    boolean busy = false;

    /**
     * Selects which screen paint updates and draws, and which handler dispatchKey uses.
     */
    public byte screen = -1;

    /**
     * Frame timestamp written by run before each repaint; most timers compare against it rather
     * than reading the clock again.
     */
    public static long now;

    /**
     * True while the hole panel plays its automatic hole-to-hole sequence, during which keys are
     * ignored.
     */
    boolean animating;

    /**
     * Panel sequence step: 0 waits before advancing a hole, 1 scrolls to the next hole, 2 waits
     * and then starts the hole.
     */
    byte animPhase = -1;

    /**
     * Start time of the current animPhase; each wait lasts 2000 ms from this value.
     */
    long phaseStart;

    long pauseStart;

    /**
     * Credits page 0 to 3; each page shows texts[34 + page].
     */
    public byte creditsPage;

    /**
     * Time of the latest key press, compared with screenTimer to cancel the menu idle timeout.
     */
    long lastKeyTime;

    boolean statsEnabled = true;

    byte currentLevel;

    /**
     * First of the two holes shown side by side on the score card, kept between 0 and 16.
     */
    byte levelView;

    /**
     * Par per hole, 18 entries that sum to 72.
     */
    byte[] parValues;

    byte[] slopes;

    byte[] slopeDirections;

    /**
     * Strokes per hole; -128 marks a hole not yet played in this round.
     */
    byte[] levelStrokes;

    /**
     * 20 saved bytes: 0 to 17 hold best points per hole (-128 for none), 18 holds the next hole to
     * play, and 19 holds the tutorial flag.
     */
    byte[] saveData;

    byte parTotal;

    byte strokeTotal;

    byte pointTotal;

    public static short highScore;

    /**
     * Sum of the best points over all holes with a saved result.
     */
    static int scoreSum;

    Image nextIcon = null;

    Image prevIcon = null;

    Image panelImage = null;

    public boolean drawOverlay;

    boolean canShowDistance;

    boolean canShowWind;

    boolean canShowClub;

    boolean canShowSlope;

    boolean helpSeen = false;

    public int pendingKey = -1;

    public byte returnState;

    public byte startLevel = 0;

    public boolean stopped;

    public CGameStarter starter = null;

    /**
     * Off-screen 104 by 80 image made in startGame; initialize sets its font, so it must exist
     * first.
     */
    public Image backBuffer;

    public Graphics backGraphics = null;

    Image splashImage = null;

    Image logoImage = null;

    /**
     * Grows by one pixel each loading frame, lengthening the progress line drawn from x 54.
     */
    short loadProgress = 0;

    public Image iconImage;

    /**
     * One eighth of the icon strip height, since the strip holds eight wind-direction frames
     * stacked vertically.
     */
    public byte iconFrameHeight;

    /**
     * Negative y offset that brings the frame for the current wind direction into view.
     */
    public short windIconY;

    /**
     * Wind vector as twice the strength times the trig table value for the direction, set by
     * randomizeWind.
     */
    public int windX;

    public int windY;

    byte windStrength;

    public Image clubImage = null;

    /**
     * Size of one club frame: the full strip width by one fourteenth of its height.
     */
    public Point clubFrame = null;

    /**
     * Fourteen clubs, indexed like clubNames from putter to driver, each with its computed range.
     */
    public Counter[] clubs;

    public byte clubIndex;

    /**
     * Message queued to follow the current popup; nextPopup shows it or ends the popup.
     */
    String pendingMessage = null;

    boolean messageActive;

    /**
     * Start time of the intro timeline; the menu callbacks also set it to 200 ms in the past.
     */
    long introTime;

    byte animFrame = 0;

    boolean messageVisible;

    Font smallFont = null;

    Font boldFont = null;

    Font selectedFont = null;

    Font titleFont = null;

    Image menuIcon = null;

    AnimatedSprite spinner = null;

    /**
     * Vertical offset of the course map on the hole panel; it moves toward panelScrollTarget by
     * moveSpeed each frame.
     */
    short panelScroll;

    short panelScrollTarget;

    /**
     * Ball x on the course map for each of the 18 holes; holeMarkerY holds the matching y values.
     */
    byte[] holeMarkerX = {8, 33, 62, 82, 70, 42, 16, 7, 30, 58, 78, 53, 8, 10, 30, 64, 72, 46};

    byte[] holeMarkerY = {61, 56, 58, 49, 33, 32, 36, 33, 23, 31, 30, 26, 27, 5, 15, 13, 0, 0};

    /**
     * Panel scroll needed to show each hole's marker; holes on the same part of the map share a
     * value.
     */
    byte[] holePanelScroll = {47, 47, 47, 47, 47, 47, 47, 33, 33, 33, 21, 21, 0, 0, 0, 0, 0, 0};

    /**
     * Pixels the panel scrolls per frame.
     */
    byte moveSpeed = 1;

    AnimatedSprite ballSprite = null;

    /**
     * Full ticker text; scrollVisible is the window of at most 22 characters currently drawn.
     */
    String scrollText;

    String scrollVisible;

    boolean scrollActive = false;

    long scrollNext;

    byte scrollIndex;

    /**
     * Popup lines: index 0 is the title in the big font, index 1 is the subtitle in the small
     * font.
     */
    String[] messageText = new String[2];

    long messageNext;

    Font bigFont;

    /**
     * Per-line flags set once a popup line has slid fully off screen, so it is no longer drawn.
     */
    boolean[] messageDone = new boolean[2];

    /**
     * True when a subtitle accompanies the title, which lifts the title from y 36 to 32.
     */
    boolean popupSmall;

    int[] messageX = new int[2];

    int[] messageWidth = new int[2];

    /**
     * Set for zh and zh-tw locales, which use medium fonts and a taller overlay band.
     */
    boolean chineseLocale = false;

    /**
     * False for ar and he locales; every sliding or scrolling text then moves right instead of
     * left, and labels are right-aligned.
     */
    boolean leftToRight = true;

    /**
     * Starts the ticker. With a 30-character text the window shows the first 22 characters and
     * scrollIndex is 21; with a 10-character text all of it shows and the index is 9. The first
     * shift comes 250 ms later.
     */
    public final void startScroll(String text) {
        int maxChars = 22;
        scrollText = text;
        if (scrollText.length() >= maxChars) {
            scrollVisible = scrollText.substring(0, maxChars);
            scrollIndex = (byte) (maxChars - 1);
        } else {
            scrollVisible = scrollText;
            scrollIndex = (byte) (scrollText.length() - 1);
        }
        scrollNext = System.currentTimeMillis() + 250;
        scrollActive = true;
    }

    /**
     * Stops the ticker; drawScroll returns at once until startScroll is called again.
     */
    public final void hideScroll() {
        scrollActive = false;
        scrollText = null;
    }

    /**
     * Draws the ticker band across the top. Every 250 ms it drops the window's first character and
     * appends the next character of scrollText.
     */
    public final void drawScroll(Graphics g) {
        if (!scrollActive) {
            return;
        }
        long time = System.currentTimeMillis();
        if (time >= scrollNext) {
            scrollIndex++;
            // Wrapping the index to 0 makes the text repeat endlessly instead of running past its
            // end.
            if (scrollIndex >= scrollText.length()) {
                scrollIndex = 0;
            }
            scrollNext = time + 250;
            // shift the visible window one character to the left
            scrollVisible = scrollVisible.substring(1, scrollVisible.length());
            scrollVisible = scrollVisible.concat(String.valueOf(scrollText.charAt(scrollIndex)));
        }
        // The band is as tall as the small font plus borders, so it covers any HUD at the top of
        // the screen.
        g.drawLine(0, 0, 104, 0);
        g.drawLine(0, 2 + smallFont.getHeight(), 104, 2 + smallFont.getHeight());
        g.setColor(225, 55, 190);
        g.fillRect(0, 1, 104, 1 + smallFont.getHeight());
        g.setColor(225, 255, 255);
        g.setFont(smallFont);
        g.drawString(scrollVisible, 0, 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Runs once per frame on the thread that serviceRepaints blocks.
     */
    public final void paint(Graphics g) {
        // Keys are handled before the screen logic so that logic already sees what the key changed
        // this frame.
        dispatchKey(keyCode);
        repeatKey();
        // The menu icon is shown by default and cleared below for screens other than the course
        // and swing views; title and panel set it again.
        drawOverlay = true;
        switch (screen) {
            case 0:
                GolfView.update();
                break;
            case 1:
                GameScreen.update();
                break;
            case 2:
                // Opens the idle menu once the main menu has waited 5000 ms with no key.
                if (!timeoutReset && now - screenTimer >= 5000) {
                    new MenuList((byte) 9, this).show(display, this);
                    timeoutReset = true;
                }
                break;
            case 3:
                if (!busy) {
                    // While busy, the panel sequence is frozen so its 2000 ms waits do not run out
                    // behind a pause menu.
                    updatePanel();
                }
                break;
            default:
                break;
        }
        // A pending menu request opens a menu list that depends on the screen and then returns
        // without drawing this frame.
        if (pendingState != -1) {
            switch (pendingState) {
                case 0:
                    // The course view is rendered into the swing background first, so the menu can
                    // sit over the current scene.
                    GolfView.render(GameScreen.background.getGraphics(), true);
                    menuList = new MenuList((byte) 10, this);
                    menuList.show(display, this);
                    break;
                case 1:
                    menuList = new MenuList((byte) 11, this);
                    menuList.show(display, this);
                    break;
                case 2:
                    menuList = new MenuList((byte) 9, this);
                    menuList.show(display, this);
                    break;
                case 3:
                    // Records when the pause began so onResumeSelected can extend phaseStart by
                    // the time spent paused.
                    busy = true;
                    pauseStart = System.currentTimeMillis();
                    // A running hole sequence gets menu 12 and a resting panel gets menu 13.
                    if (animating) {
                        menuList = new MenuList((byte) 12, this);
                    } else {
                        menuList = new MenuList((byte) 13, this);
                    }
                    menuList.show(display, this);
                    break;
                default:
                    break;
            }
            pendingState = -1;
            return;
        }
        if (screen != 0 && screen != 1) {
            drawOverlay = false;
        }
        switch (screen) {
            case 0:
                GolfView.render(g, true);
                break;
            case 1:
                GameScreen.paint(g);
                break;
            case 2:
                drawTitle(g);
                drawOverlay = true;
                break;
            case 3:
                drawPanel(g);
                drawOverlay = true;
                break;
            case 5:
                drawStats(g);
                break;
            case 6:
                drawCredits(g);
                break;
            case 7:
                // The help pages draw over the screen they were opened from, which returnState
                // names.
                if (returnState == 0) {
                    GolfView.render(g, true);
                } else if (returnState == 1) {
                    GameScreen.paint(g);
                }
                HeroImageDisplay.paint(g);
                break;
            case 8:
                drawIntro(g);
                break;
            case 14:
                drawLoading(g);
                break;
            default:
                break;
        }
        // Popups, the ticker and the menu icon are drawn last so they sit over every screen.
        drawMessage(g);
        drawScroll(g);
        if (drawOverlay) {
            g.drawImage(menuIcon, 92, 73, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Starts a sliding title just off the right edge, or for right-to-left text just past the left
     * edge by the text width plus 10. With a 60-pixel title moving 5 pixels every 50 ms, it starts
     * at 104 and is done at -61 after 33 steps, about 1650 ms.
     */
    public final void showTitleMessage(String text) {
        messageText[0] = text;
        overlayImage.getGraphics().setFont(bigFont);
        messageWidth[0] = bigFont.stringWidth(messageText[0]);
        if (leftToRight) {
            messageX[0] = 104;
        } else {
            messageX[0] = -messageWidth[0] - 10;
        }
        messageNext = System.currentTimeMillis() + 50;
        messageDone[0] = false;
        popupSmall = false;
        // Clears popupSmall, so a subtitle must be set after the title for the title to move up.
        messageVisible = true;
        messageActive = true;
    }

    public final void drawMessage(Graphics g) {
        if (!messageActive) {
            return;
        }
        if (now >= messageNext) {
            if (leftToRight) {
                if (messageX[0] < -messageWidth[0]) {
                    messageDone[0] = true;
                }
                if (messageX[1] < -messageWidth[1]) {
                    messageDone[1] = true;
                }
                // With no subtitle set, messageDone[1] is already true from nextPopup, so only the
                // title decides when the popup ends.
                if (messageDone[0] && messageDone[1]) {
                    messageActive = false;
                    return;
                }
                messageX[0] -= 5;
                messageX[1] -= 5;
            } else {
                if (messageX[0] >= 104) {
                    messageDone[0] = true;
                }
                if (messageX[1] >= 104) {
                    messageDone[1] = true;
                }
                if (messageDone[0] && messageDone[1]) {
                    messageActive = false;
                    return;
                }
                messageX[0] += 5;
                messageX[1] += 5;
            }
            messageNext = now + 50;
        }
        // The band image is drawn before the text, so each frame covers the scene behind the
        // moving lines.
        g.drawImage(overlayImage, 0, 30, Graphics.TOP | Graphics.LEFT);
        g.setColor(128);
        if (!messageDone[0]) {
            g.setFont(bigFont);
            if (popupSmall) {
                g.drawString(messageText[0], messageX[0], 32, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(messageText[0], messageX[0], 36, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (!messageDone[1]) {
            g.setFont(smallFont);
            g.drawString(messageText[1], messageX[1], 45, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Sets the second popup line but does not start the popup; call it after showTitleMessage,
     * which activates the popup and resets popupSmall.
     */
    public final void showSubtitle(String text) {
        messageText[1] = text;
        overlayImage.getGraphics().setFont(smallFont);
        messageWidth[1] = smallFont.stringWidth(messageText[1]);
        if (leftToRight) {
            messageX[1] = 104;
        } else {
            messageX[1] = -messageWidth[1] - 10;
        }
        messageDone[1] = false;
        popupSmall = true;
    }

    /**
     * Shows the queued message if one exists, otherwise ends the popup and marks both lines
     * finished.
     */
    public final void nextPopup() {
        if (pendingMessage != null) {
            showTitleMessage(pendingMessage);
            pendingMessage = null;
        } else {
            messageActive = false;
            messageDone[1] = messageDone[0] = true;
            popupSmall = false;
        }
    }

    /**
     * Loading screen frame, drawn by each repaint and serviceRepaints pair that initialize makes
     * between its loading steps.
     */
    public final void drawLoading(Graphics g) {
        loadProgress++;
        if (!splashDrawn) {
            g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            splashDrawn = true;
        }
        g.setColor(16777215);
        g.drawLine(54, 68, 54 + loadProgress, 68);
        // The spinner advances by wall-clock time, so its speed does not depend on how often
        // loading repaints.
        spinner.update(System.currentTimeMillis());
        spinner.draw(g);
    }

    /**
     * Draws the club box at the bottom left only on the course view or on help pages opened from
     * it, and only when updateHudVisibility allows it.
     */
    public final void drawClub(Graphics g) {
        if (screen != 0 && (screen != 7 || returnState != 0)) {
            return;
        }
        if (canShowClub) {
            g.setColor(225, 55, 190);
            g.fillRect(1, 68, 26, 11);
            g.setColor(225, 255, 255);
            g.drawString(clubNames[clubIndex], 17, 68, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0);
            g.drawRect(0, 67, 26, 12);
            // The clip limits the strip to one frame-sized window, so only the selected club icon
            // shows.
            g.setClip(2, 68, clubFrame.x, clubFrame.y);
            g.drawImage(clubImage, 2, clubImageY, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 104, 80);
        }
    }

    /**
     * Draws the wind card unless the ball lies on terrain 4, which updateHudVisibility treats as
     * the green. It then draws the distance in slot 0 when allowed, or in slot 1 in putting view
     * outside the help pages.
     */
    public final void drawCounter(Graphics g) {
        if (GolfView.terrainUnderBall() != 4 && canShowWind) {
            g.drawImage(windCard, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        int slot = -1;
        if (canShowDistance) {
            slot = 0;
        } else if (ShotController.puttingView && screen != 7) {
            slot = 1;
        }
        if (slot != -1) {
            g.setColor(225, 55, 190);
            g.fillRect(slotLeft[slot], 1, slotWidth, 11);
            g.setColor(16777215);
            g.setFont(smallFont);
            // The distance is right-aligned at slotTextX, so a longer number grows leftward inside
            // the fixed slot width.
            g.drawString(String.valueOf(ShotController.distance).concat(texts[27]),
                    slotTextX[slot], 2, Graphics.TOP | Graphics.RIGHT);
            g.setColor(0);
            g.drawRect(slotBoxX[slot], 0, slotWidth, 12);
        }
    }

    /**
     * Picks fonts by locale and builds the coloured band behind popups. The band is as tall as the
     * big and small fonts plus 3 pixels for Chinese, with a black line at top and bottom.
     */
    private final void initFonts() {
        String locale = System.getProperty("microedition.locale");
        if (locale.compareTo("zh") == 0 || locale.compareTo("zh-tw") == 0) {
            chineseLocale = true;
        }
        int extraHeight = 0;
        if (chineseLocale) {
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            extraHeight = 3;
        } else {
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        }
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The selected font in menus is the bold small font in every locale.
        selectedFont = boldFont;
        overlayImage = Image.createImage(104, bigFont.getHeight() + smallFont.getHeight() + extraHeight);
        Graphics g = overlayImage.getGraphics();
        g.setColor(0);
        g.drawLine(0, 0, 104, 0);
        g.drawLine(0, overlayImage.getHeight() - 1, 104, overlayImage.getHeight() - 1);
        g.setColor(225, 55, 190);
        g.fillRect(0, 1, 104, overlayImage.getHeight() - 2);
    }

    /**
     * Draws the slope panel at its right-hand spot, or at x 0 when updateHudVisibility found it
     * would cover the ball or cursor.
     */
    final void drawSlopePanel(Graphics g) {
        if (screen == 7) {
            return;
        }
        short x = this.slopePanelX;
        if (!canShowSlope) {
            x = 0;
        }
        g.drawImage(slopePanel, x, 12, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Starts in the stopped state so that startGame performs its one-time setup.
     */
    public GolfGameCanvas(CGameStarter starter) {
        this.starter = starter;
        display = Display.getDisplay(this.starter);
        stopped = true;
    }

    /**
     * Loads the icons and the hole marker sprite, then builds club data and the per-hole tables.
     * If the sprite fails to load, it returns before those tables exist.
     */
    public final void loadGameData() {
        int i = 0;
        MenuList.bind(this);
        try {
            menuIcon = TrigMath.loadImage();
            nextIcon = TrigMath.loadImage();
            prevIcon = TrigMath.loadImage();
            panelImage = TrigMath.loadImage();
            iconImage = TrigMath.loadImage();
        } catch (Exception e) {
        }
        // The icon strip holds eight frames stacked vertically, so a 96-pixel strip gives 12-pixel
        // frames.
        this.iconFrameHeight = ((byte) (this.iconImage.getHeight() >> 3));

        ballSprite = new AnimatedSprite();
        if (!ballSprite.load(true, (short) 300, true, (byte) 0, 0, 0, (byte) 2, "rld.png")) {
            return;
        }
        // Repaints between steps so the loading screen keeps moving during long loads.
        repaint();
        serviceRepaints();
        buildTables();

        System.gc();
        // Par for holes 1 to 18: 37 on the first nine and 35 on the back nine, 72 in all.
        this.parValues = new byte[18];
        this.parValues[0] = 4;
        this.parValues[1] = 3;
        this.parValues[2] = 5;
        this.parValues[3] = 4;
        this.parValues[4] = 4;
        this.parValues[5] = 5;
        this.parValues[6] = 3;
        this.parValues[7] = 4;
        this.parValues[8] = 5;
        this.parValues[9] = 3;
        this.parValues[10] = 4;
        this.parValues[11] = 4;
        this.parValues[12] = 3;
        this.parValues[13] = 5;
        this.parValues[14] = 4;
        this.parValues[15] = 4;
        this.parValues[16] = 3;
        this.parValues[17] = 5;

        this.slopeDirections = new byte[18];
        for (i = 0; i < 18; i++) {
            this.slopeDirections[i] = 4;
        }
        this.slopes = new byte[18];
        this.slopes[0] = 0;
        this.slopes[1] = 0;
        this.slopes[2] = 4;
        this.slopes[3] = 5;
        this.slopes[4] = 4;
        this.slopes[5] = 5;
        this.slopes[6] = 3;
        this.slopes[7] = 4;
        this.slopes[8] = 5;
        this.slopes[9] = 3;
        this.slopes[10] = 4;
        this.slopes[11] = 4;
        this.slopes[12] = 3;
        this.slopes[13] = 5;
        this.slopes[14] = 4;
        this.slopes[15] = 4;
        this.slopes[16] = 3;
        this.slopes[17] = 5;

        // Strokes start at zero here; loadSaveData later replaces them with saved values or -128.
        this.levelStrokes = new byte[18];
        for (i = 0; i < 18; i++) {
            this.levelStrokes[i] = 0;
        }
    }

    /**
     * Loads the club strip and fills the club table. The putter gets a fixed range of 40; every
     * other club's range comes from its power and loft through the trig tables.
     */
    private void buildTables() {
        try {
            this.clubImage = TrigMath.loadImage();
        } catch (Exception e) {
        }
        this.clubFrame = new Point((short) this.clubImage.getWidth(), (short) (this.clubImage.getHeight() / 14));
        repaint();
        serviceRepaints();

        this.clubs = new Counter[14];

        this.clubs[0] = new Counter((short) 2, 1572864);
        this.clubs[1] = new Counter((short) 75, 2293760);
        this.clubs[2] = new Counter((short) 70, 2293760);
        this.clubs[3] = new Counter((short) 67, 2359296);
        this.clubs[4] = new Counter((short) 65, 2490368);
        this.clubs[5] = new Counter((short) 62, 2621440);
        this.clubs[6] = new Counter((short) 60, 2752512);
        this.clubs[7] = new Counter((short) 57, 2883584);
        this.clubs[8] = new Counter((short) 55, 3014656);
        this.clubs[9] = new Counter((short) 52, 3145728);
        this.clubs[10] = new Counter((short) 50, 3276800);
        this.clubs[11] = new Counter((short) 35, 3538944);
        this.clubs[12] = new Counter((short) 40, 3801088);
        this.clubs[13] = new Counter((short) 45, 4128768);

        this.clubs[0].range = 40;

        for (int i = 1; i < this.clubs.length; i++) {
            // Together with the next lines this has the shape of the projectile range
            // 2·v·cos·v·sin over a constant, in fixed point. The first shift by 16 and the last
            // shift by 32 bring the product back to pixels.
            long l1 = 2L * this.clubs[i].power * TrigMath.cosTable[this.clubs[i].loft] >> 16;
            long l2 = (long) this.clubs[i].power * TrigMath.sinTable[this.clubs[i].loft] / 642688;
            this.clubs[i].range = ((short) (l1 * l2 >> 32));
        }
    }

    /**
     * Loads everything the game needs, in the order its users depend on. Fonts come before strings
     * because loadStrings measures text with them. Spinner and splash come before screen 14, so
     * each later repaint shows loading progress. Layout tables are computed last from font widths
     * and the loaded texts. Returns false if strings, spinner or splash cannot be loaded.
     */
    public final boolean initialize() {
        TrigMath.loadImageTable();

        initFonts();

        if (!loadStrings()) {
            return false;
        }
        this.spinner = new AnimatedSprite();
        if (!this.spinner.load(true, (short) 200, true, (byte) 0, 64, 56, (byte) 4, "rotb.png")) {
            return false;
        }
        try {
            this.splashImage = TrigMath.loadImage();
        } catch (Exception e) {
            return false;
        }
        this.screen = 14;
        now = System.currentTimeMillis();

        // Gives TrigMath a canvas reference before loadTrig runs, which may repaint during its
        // work.
        TrigMath.gameCanvas = this;

        repaint();
        serviceRepaints();

        TrigMath.loadTrig();
        repaint();
        serviceRepaints();

        repaint();
        serviceRepaints();

        loadGameData();

        System.gc();

        GolfView.initGame(this);
        repaint();
        serviceRepaints();

        ShotController.init(this);
        repaint();
        serviceRepaints();

        GameScreen.init(this);
        GameScreen.loadSpriteSet();
        GameScreen.loadImages();
        GameScreen.initSprites();
        repaint();
        serviceRepaints();
        System.gc();

        // Help pages use this canvas for their fonts and state, so they attach after everything
        // they draw over is ready.
        HeroImageDisplay.attach(this);

        loadSounds();

        System.gc();

        backGraphics.setFont(smallFont);
        // A slot is wide enough for three digits plus the unit text and 2 pixels. If "000" is 15
        // pixels and the unit is 6, slotWidth is 23. Slot 0 then gets left 78, box 77 and text x
        // 99, and slot 1 (right edge 27) gets left 1, box 0 and text x 22.
        this.slotWidth = ((byte) (smallFont.stringWidth("000") + smallFont.stringWidth(texts[27]) + 2));
        this.slopePanelWidth = ((byte) (smallFont.stringWidth(texts[18]) + iconImage.getWidth() + 2));
        this.slotRight = new short[2];
        this.slotRight[0] = 104;
        this.slotRight[1] = ((short) (this.slotWidth + 4));
        this.slotLeft = new short[2];
        this.slotLeft[0] = ((short) (this.slotRight[0] - this.slotWidth - 3));
        this.slotLeft[1] = ((short) (this.slotRight[1] - this.slotWidth - 3));
        this.slotBoxX = new short[2];
        this.slotBoxX[0] = ((short) (this.slotRight[0] - this.slotWidth - 4));
        this.slotBoxX[1] = ((short) (this.slotRight[1] - this.slotWidth - 4));
        this.slotTextX = new short[2];
        this.slotTextX[0] = ((short) (this.slotRight[0] - 5));
        this.slotTextX[1] = ((short) (this.slotRight[1] - 5));
        this.windCard = Image.createImage(20, 13);
        this.slopePanel = Image.createImage(this.slopePanelWidth + 1, 13);
        // Places the slope panel against the right edge, 4 pixels in from x 104.
        this.slopePanelX = ((short) (104 - this.slopePanelWidth - 4));

        return true;
    }

    /**
     * Game loop: stamps now, paints synchronously, then sleeps the rest of the 50 ms frame. When
     * paint takes 30 ms it sleeps 20, and when paint runs over it skips the sleep. After stopped
     * is set it saves and ends the application.
     */
    public final void run() {
        while (!this.stopped) {
            Thread.yield();
            now = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long wait = now + 50L - System.currentTimeMillis(); // a phone's frame time
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
        // Saving happens here, after the loop, so each quit path that sets stopped writes the save
        // file first.
        writeSave();
        this.starter.destroyApp(true);
        this.starter.notifyDestroyed();
    }

    /**
     * Draws one credits page: the logo under the first page, and for each page the text at
     * texts[34 + creditsPage] centred at the top.
     */
    private void drawCredits(Graphics g) {
        if (this.clearPending) {
            g.setColor(16777215);
            g.fillRect(0, 0, 104, 80);
            this.clearPending = false;
        }
        g.setFont(smallFont);
        g.setColor(0);

        switch (creditsPage) {
            case 0:
                g.drawImage(logoImage, 52, 40, Graphics.TOP | Graphics.HCENTER);
                break;
            default:
                break;
        }

        g.drawString(texts[(34 + creditsPage)], 52, 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Score card keys. Any key only dismisses the info panel when it is shown. Next and previous
     * keys move the two-hole view between 0 and 16, with an error sound at each end. Other keys
     * leave the card.
     */
    private void handleScoreCardKey(int key) {
        if (infoShown) {
            infoShown = false;
            this.clearPending = true;
            return;
        }
        for (int i = 0; i < 5; i++) {
            this.rowScores[i] = 0;
        }
        switch (key) {
            case -62:
            case -60:
            case -14:
            case KEY_NUM6:
            case KEY_NUM8:
                if (this.levelView == 16) {
                    playTrack(6);
                } else {
                    playTrack(3);
                    this.levelView++;
                    this.clearPending = true;
                }
                break;
            case -61:
            case -59:
            case -13:
            case KEY_NUM2:
            case KEY_NUM4:
                if (this.levelView == 0) {
                    playTrack(6);
                } else {
                    playTrack(4);
                    this.levelView--;
                    this.clearPending = true;
                }
                break;
            default:
                if (gameMode == 3) {
                    // Before the last hole, a key starts the panel sequence at phase 0, which
                    // waits 2000 ms and then moves to the next hole. After hole 18 the round
                    // resets to hole 0 and returns to the menu.
                    if (this.currentLevel < 17) {
                        this.animating = true;
                        this.phaseStart = System.currentTimeMillis();
                        this.animPhase = 0;
                        this.ballSprite.setPosition(holeMarkerX[this.currentLevel], holeMarkerY[this.currentLevel]);
                        showCoursePanel();
                        System.gc();
                        break;
                    }
                    this.currentLevel = 0;
                    enterMenu();
                    break;
                }
                enterMenu();
                break;
        }
    }

    /**
     * Each frame while a key is held on the course view, the view gets another call so held keys
     * keep acting.
     */
    protected final void repeatKey() {
        if (this.pendingKey == -1) {
            return;
        }
        if (this.screen == 0) {
            GolfView.repeatHeldKey();
        }
    }

    /**
     * Last pressed key, written by keyPressed on the event thread and read in paint; only the
     * newest press is kept, and -1 means none.
     */
    int keyCode = -1;

    /**
     * Releasing any key ends the repeat in the course view and clears the held key.
     */
    protected final void keyReleased(int key) {
        this.keyCode = -1;
        if (this.screen == 0) {
            GolfView.resetKeyRepeat();
        }
        this.pendingKey = -1;
    }

    protected final void keyPressed(int key) {
        this.keyCode = key;
        this.lastKeyTime = System.currentTimeMillis();
    }

    /**
     * Handles one key press per frame. A few key codes act the same on every screen; the rest go
     * to the current screen's handler. keyCode is reset at the end so the same press is not
     * handled twice.
     */
    private final void dispatchKey(int key) {
        if (this.keyCode == -1) {
            return;
        }
        // A key within 5000 ms of entering the menu disarms the idle timer.
        if ((!timeoutReset) && (this.lastKeyTime - screenTimer < 5000L)) {
            timeoutReset = true;
        }
        this.pendingKey = -1;
        // Two calls together end any popup: the first may show a queued message and the second
        // then stops it, so a key press clears all popup text.
        nextPopup();
        nextPopup();
        // Quits from the main menu and returns to the main menu from any other screen.
        if (key == -12) {
            if (this.screen == 2) {
                this.stopped = true;
            } else {
                enterMenu();
            }
            this.keyCode = -1;
            return;
        }
        // This key asks for the screen's menu only where the menu icon is drawn; paint opens it on
        // the next frame.
        if ((key == -4) && (this.drawOverlay)) {
            this.pendingState = this.screen;
            this.keyCode = -1;
            return;
        }
        switch (this.screen) {
            case 0:
                GolfView.handleKey(key);
                this.pendingKey = key;
                break;
            case 1:
                GameScreen.keyPressed(key);
                break;
            case 2:
                if (key == -12) {
                    this.stopped = true;
                }
                break;
            case 3:
                handleLevelKey(key);
                break;
            case 5:
                handleScoreCardKey(key);
                break;
            case 6:
                handleCreditKey(key);
                break;
            case 7:
                HeroImageDisplay.handleKey(key);
                // Help pages stay up while the page index is 0 to 3; leaving that range returns to
                // the screen named by returnState and rechecks the HUD.
                if (HeroImageDisplay.currentIndex < 4 && HeroImageDisplay.currentIndex >= 0) {
                    break;
                }
                this.screen = this.returnState;
                updateHudVisibility();
                this.lastKeyTime = System.currentTimeMillis();
                break;
            default:
                break;
        }
        this.keyCode = -1;
    }

    /**
     * Switches to the course view in aiming state and shows its two-line popup; the direct state
     * assignment comes after setState, so state ends at 10.
     */
    public final void startAiming() {
        GolfView.centerBallSprite();
        this.screen = 0;
        showTitleMessage(texts[22]);
        showSubtitle(texts[24]);
        GolfView.setState((byte) 4);
        GolfView.state = 10;
    }

    /**
     * Prepares the swing screen at the ball position, shows its popup, and then switches the
     * screen.
     */
    public final void showSwing() {
        GameScreen.prepareSwing(ShotController.ballPos);
        showTitleMessage(texts[23]);
        showSubtitle(texts[24]);
        this.screen = 1;
    }

    /**
     * Resumes the round at the saved next hole: it scrolls the panel to that hole and enters phase
     * 2, so the hole starts after 2000 ms. The first hole with the tutorial flag still 0 starts
     * the tutorial.
     */
    private final void beginLevel() {
        this.levelView = (this.startLevel = this.currentLevel = this.saveData[18]);
        this.panelScroll = (this.panelScrollTarget = ((short) this.holePanelScroll[this.currentLevel]));
        this.ballSprite.setPosition(this.holeMarkerX[this.currentLevel], this.holeMarkerY[this.currentLevel]);
        this.animating = true;
        this.animPhase = 2;
        this.phaseStart = System.currentTimeMillis();
        showCoursePanel();
        if ((this.currentLevel == 0) && (this.saveData[19] == 0)) {
            GolfView.tutorialDone = false;
            this.tutorial = true;
            this.tutorialFromMenu = false;
        }
        System.gc();
    }

    /**
     * Main menu background. The putting hint image is released here, since it is not needed while
     * the menu shows.
     */
    private void drawTitle(Graphics g) {
        g.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (ShotController.hintImage != null) {
            ShotController.hintImage = null;
            System.gc();
        }
        this.spinner.update(now);
        this.spinner.draw(g);
    }

    /**
     * Picks a direction 0 to 7 (45 degrees apart) and a strength 0 to 5; the tutorial always gets
     * strength 0 and the last hole gets direction 1 at strength 5. For direction 3 and strength 4,
     * the icon offset is -3 frame heights, the table index is 135, and windX is 8 times
     * cosTable[135].
     */
    public final void randomizeWind() {
        Random random = new Random();
        int i = random.nextInt();
        if (i < 0) {
            i = -i;
        }
        i %= 8;
        if (this.currentLevel == 17) {
            i = 1;
        }
        // Direction i selects the i-th frame of the icon strip by shifting it upward.
        this.windIconY = ((short) -(i * this.iconFrameHeight));
        int j = i * 45;
        int k = 0;
        if (!this.tutorial) {
            k = random.nextInt();
            if (k < 0) {
                k = -k;
            }
        }
        if (this.currentLevel == 17) {
            k = 5;
        }
        k %= 6;
        this.windStrength = ((byte) k);

        // Doubling the strength sets the scale of the wind vector relative to the unit trig
        // values.
        int m = k << 1;
        this.windX = m * TrigMath.cosTable[j];
        this.windY = m * TrigMath.sinTable[j];
    }

    /**
     * Advances the hole panel each frame. Phase 0 waits 2000 ms, then moves to the next hole.
     * Phase 1 scrolls toward that hole. Phase 2 waits 2000 ms, then starts the hole and records it
     * as the next hole unless in free selection. When no sequence runs, it only scrolls toward the
     * hole the player picked.
     */
    private boolean updatePanel() {
        if (this.animating) {
            if (this.animPhase == 0) {
                if (System.currentTimeMillis() - this.phaseStart >= 2000L) {
                    this.animPhase = 1;
                    this.phaseStart = System.currentTimeMillis();
                    this.currentLevel++;
                    this.panelScrollTarget = ((short) this.holePanelScroll[this.currentLevel]);
                }
            } else if (this.animPhase == 2) {
                if (System.currentTimeMillis() - this.phaseStart >= 2000L) {
                    this.levelView = this.currentLevel;
                    GolfView.startLevel(this.currentLevel);
                    this.returnState = 0;
                    if (statusMode != 2) {
                        this.saveData[18] = this.currentLevel;
                    }
                    this.screen = 0;
                    System.gc();
                }
            }
        }
        // Scrolling runs in phase 1 or when idle, moving at most moveSpeed per frame. From 47 to
        // 33 that is 14 frames of -1, about 700 ms.
        if ((this.animating && this.animPhase == 1) || (!this.animating)) {
            if (this.panelScroll != this.panelScrollTarget) {
                short s = this.panelScrollTarget;
                s = (short) (s - this.panelScroll);
                int i = 0;
                if (s < 0) {
                    if (-s <= moveSpeed) {
                        i = s;
                    } else {
                        i = -moveSpeed;
                    }
                } else if (s <= moveSpeed) {
                    i = s;
                } else {
                    i = moveSpeed;
                }
                this.panelScroll = ((short) (this.panelScroll + i));
                // The ball sprite moves opposite to the scroll so it stays on the same spot of the
                // map while the image moves.
                this.ballSprite.setPosition((byte) this.ballSprite.originX, (byte) (this.ballSprite.originY - i));
            } else {
                // Once scrolling is done the ball is placed exactly on the hole marker, and a
                // running sequence enters its final wait.
                this.ballSprite.setPosition(this.holeMarkerX[this.currentLevel], this.holeMarkerY[this.currentLevel]);
                if (this.animating) {
                    this.animPhase = 2;
                    this.phaseStart = System.currentTimeMillis();
                }
            }
        }
        this.ballSprite.update(System.currentTimeMillis());
        return true;
    }

    /**
     * Hole panel keys. Keys are ignored during the sequence, and the first key only dismisses the
     * help box. Up and down keys step through holes 0 to 17 with an error sound at the ends.
     * Selecting a hole works only after the scroll has settled.
     */
    private void handleLevelKey(int key) {
        if (this.animating) {
            return;
        }
        if (this.hintMode) {
            this.hintMode = false;
            this.helpSeen = true;
            return;
        }
        if (!this.helpSeen) {
            this.helpSeen = true;
            return;
        }
        switch (key) {
            case -62:
            case -59:
            case -13:
            case KEY_NUM2:
            case KEY_NUM6:
                if (this.currentLevel == 17) {
                    playTrack(6);
                    return;
                }
                this.currentLevel++;
                this.panelScrollTarget = ((short) this.holePanelScroll[this.currentLevel]);
                playTrack(3);
                break;
            case -61:
            case -60:
            case -14:
            case KEY_NUM4:
            case KEY_NUM8:
                if (this.currentLevel == 0) {
                    playTrack(6);
                    return;
                }
                this.currentLevel--;
                this.panelScrollTarget = ((short) this.holePanelScroll[this.currentLevel]);
                playTrack(4);
                break;
            case -4:
            case KEY_NUM5:
                if (this.panelScroll != this.panelScrollTarget) {
                    return;
                }
                playTrack(5);
                playHole();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the selected hole on the course view and records it as the start and view hole; hole
     * 1 starts the tutorial while the tutorial flag is 0.
     */
    private final void playHole() {
        playTrack(5);

        this.returnState = 0;
        System.gc();

        this.startLevel = this.currentLevel;
        this.levelView = this.currentLevel;
        if ((this.currentLevel == 0) && (this.saveData[19] == 0)) {
            this.tutorial = true;
            this.tutorialFromMenu = false;
            GolfView.tutorialDone = false;
        }
        GolfView.startLevel(this.currentLevel);
        this.screen = 0;
        System.gc();
    }

    /**
     * Returns false only when both horizontal or both vertical edges of the first box lie beyond
     * one edge of the second, so boxes that just touch count as overlapping. A 2 by 2 box at (10,
     * 10) misses the club box at (0, 67) because 12 is less than 67.
     */
    private final boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if ((x1 < x2) && (x1 + w1 < x2)) {
            return false;
        }
        if ((x1 > x2 + w2) && (x1 + w1 > x2 + w2)) {
            return false;
        }
        if ((y1 < y2) && (y1 + h1 < y2)) {
            return false;
        }
        if ((y1 > y2 + h2) && (y1 + h1 > y2 + h2)) {
            return false;
        }
        return true;
    }

    /**
     * Decides which HUD boxes may be drawn. Help pages hide all of them. They all show except on
     * the course view in GolfView states 3 and 4. In those states each box is hidden when the 2 by
     * 2 ball or the 9 by 8 indicator would overlap it.
     */
    public final void updateHudVisibility() {
        if (this.screen == 7) {
            this.canShowSlope = false;
            this.canShowClub = (this.canShowWind = this.canShowDistance = false);
            return;
        }
        if ((this.screen != 0) ||
                ((this.screen != 0) ||
                        (
                                (GolfView.state != 4) &&
                                        (GolfView.state != 3)))) {
            this.canShowDistance = (this.canShowWind = this.canShowClub = this.canShowSlope = true);
            return;
        }
        boolean onGreen = false;
        // On the green the ball is shown on a half-scale inset, offset by 3 to centre it. A ball
        // 40 pixels right of the green's left edge appears at x 17.
        if (ShotController.terrain == 4) {
            onGreen = true;
            int i = ShotController.restPos.x + ShotController.offsetX - GolfView.greenLeft;
            int j = ShotController.restPos.y + ShotController.offsetY - GolfView.greenTop;
            ShotController.greenBall.setPosition((i >> 1) - 3, (j >> 1) - 3);
        }
        int i = GolfView.ballSprite.originX;
        int j = GolfView.ballSprite.originY;
        int k = ShotController.greenBall.originX;
        int m = ShotController.greenBall.originY;
        int n = GolfView.indicatorX;
        int i1 = GolfView.indicatorY;
        int i2 = ShotController.greenCursor.originX;
        int i3 = ShotController.greenCursor.originY;
        if (!((
                (!onGreen) && (overlaps(i, j, 2, 2, 0, 67, 26, 12))) ||
                ((onGreen) && (overlaps(k, m, 2, 2, 0, 67, 26, 12))) ||
                ((!onGreen) && (overlaps(n, i1, 9, 8, 0, 67, 26, 12))) ||
                ((onGreen) && (overlaps(i2, i3, 9, 8, 0, 67, 26, 12))))) {
            this.canShowClub = true;
        } else {
            this.canShowClub = false;
        }
        if (!((
                (!onGreen) && (overlaps(i, j, 2, 2, this.slotBoxX[0], 0, this.slotWidth, 12))) ||
                ((onGreen) && (overlaps(k, m, 2, 2, this.slotBoxX[0], 0, this.slotWidth, 12))) ||
                ((!onGreen) && (overlaps(n, i1, 9, 8, this.slotBoxX[0], 0, this.slotWidth, 12))) ||
                ((onGreen) && (overlaps(i2, i3, 9, 8, this.slotBoxX[0], 0, this.slotWidth, 12))))) {
            this.canShowDistance = true;
        } else {
            this.canShowDistance = false;
        }
        // The wind card is checked against the ball off the green and against the course indicator
        // in either case.
        if (!((
                (!onGreen) && (overlaps(i, j, 2, 2, 0, 0, this.windCard.getWidth(), this.windCard.getHeight()))) ||
                (overlaps(n, i1, 9, 8, 0, 0, this.windCard.getWidth(), this.windCard.getHeight()))))
            this.canShowWind = true;
        else {
            this.canShowWind = false;
        }
        // The slope panel is checked against the green ball on the green and against the green
        // cursor in either case.
        if (!((
                (onGreen) && (overlaps(k, m, 2, 2, this.slopePanelX, 12, this.slopePanel.getWidth(), this.slopePanel.getHeight()))) ||
                (overlaps(i2, i3, 9, 8, this.slopePanelX, 12, this.slopePanel.getWidth(), this.slopePanel.getHeight()))))
            this.canShowSlope = true;
        else
            this.canShowSlope = false;
    }

    /**
     * Intro timeline from introTime. The first logo shows until 3000 ms, and the second logo is
     * loaded at 2500 ms. The second logo shows until 6000 ms, text follows until 7500 ms, then the
     * menu opens with track 0.
     */
    private final void drawIntro(Graphics g) {
        if (this.clearPending) {
            g.setColor(16777215);
            g.fillRect(0, 0, 104, 80);
            this.clearPending = false;
        }
        if (now - this.introTime > 7500L) {
            // Arms the menu idle timer as the intro hands over to the menu.
            screenTimer = now;
            timeoutReset = false;
            enterMenu();
            playTrack(0);
        } else if (now - this.introTime > 6000L) {
            // The logo is released before the text stage so its memory is freed while the text
            // shows.
            this.logoImage = null;
            System.gc();
            g.setColor(0);
            g.setFont(this.titleFont);
            g.drawString("  \u00a92002  ACME GAMES\n   Interactive.\nAll rights reserved.\n The logo and the\n" +
                    "Rayman character\n" +
                    "are trademarks of\n" +
                    "      ACME GAMES\n" +
                    "   Interactive.", 52, 1, Graphics.TOP | Graphics.HCENTER);
            if (!this.logoDone) {
                this.logoDone = true;
            }
        } else if (now - this.introTime > 3000L) {
            this.clearPending = true;
            // The shift binds after the subtraction, so a 40-pixel-tall logo is placed at y 20,
            // centred vertically.
            g.drawImage(this.logoImage, 51, 80 - this.logoImage.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
            if (!this.titleDone) {
                this.titleDone = true;
            }
        } else {
            g.drawImage(this.logoImage, 51, 80 - this.logoImage.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
            if (!this.textDone) {
                this.textDone = true;
            } else if (now - this.introTime >= 2500L) {
                this.clearPending = true;
                try {
                    this.logoImage = Image.createImage("gft.png");
                } catch (Exception e) {
                }
                this.introFinished = true;
            }
        }
    }

    /**
     * Score card for holes levelView and levelView + 1. Rows show hole number, par, strokes,
     * points and best saved points, with totals and the high score in the right column. Par shows
     * "-" until there is progress, and strokes and points show only for holes up to maxLevel.
     */
    private void drawStats(Graphics g) {
        if (this.clearPending) {
            g.setColor(16777215);
            g.fillRect(0, 0, 104, 80);
            this.clearPending = false;
        }
        g.setColor(0);

        // Resetting startLevel here makes the lower bound of the range check 0 for every hole
        // shown.
        this.startLevel = 0;
        if (!this.statsEnabled) {
            return;
        }
        int k = 24;

        if (this.levelView > 0) {
            g.drawImage(this.prevIcon, 5, 5, Graphics.TOP | Graphics.LEFT);
        }
        if (this.levelView < 16) {
            g.drawImage(this.nextIcon, 74, 5, Graphics.TOP | Graphics.LEFT);
        }
        drawRows(g);
        int j = 33;
        for (int m = 0; m < 4; m++) {
            g.drawLine(3, j, 97, j);
            j += 11;
        }
        g.setFont(this.smallFont);
        j = 58;
        int n = this.levelView;
        // Draws the two hole columns at x 58 and 77, right-aligned; levelView 4 shows holes 5 and
        // 6.
        for (int i1 = 0; i1 < 2; i1++) {
            g.drawString(String.valueOf(n + 1), j, k, Graphics.TOP | Graphics.RIGHT);
            if (this.saveData[18] > 0) {
                g.drawString(String.valueOf(this.parValues[n]), j, k + 11, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString("-", j, k + 11, Graphics.TOP | Graphics.RIGHT);
            }
            if ((this.startLevel <= n) &&
                    (n <= maxLevel) &&
                    (this.saveData[18] > 0)) {
                g.drawString(String.valueOf(this.levelStrokes[n]), j, k + 22, Graphics.TOP | Graphics.RIGHT);
                g.drawString(String.valueOf(pointsFor(this.levelStrokes[n] - this.parValues[n])), j, k + 33, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString("-", j, k + 22, Graphics.TOP | Graphics.RIGHT);
                g.drawString("-", j, k + 33, Graphics.TOP | Graphics.RIGHT);
            }
            if (this.saveData[n] == -128) {
                g.drawString("-", j, k + 44, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString(String.valueOf(this.saveData[n]), j, k + 44, Graphics.TOP | Graphics.RIGHT);
            }
            j += 19;
            n++;
        }

        g.drawString(String.valueOf(this.parTotal), 98, k + 11, Graphics.TOP | Graphics.RIGHT);
        g.drawString(String.valueOf(this.strokeTotal), 98, k + 22, Graphics.TOP | Graphics.RIGHT);
        g.drawString(String.valueOf(pointTotal), 98, k + 33, Graphics.TOP | Graphics.RIGHT);
        g.setFont(this.boldFont);
        g.drawString(String.valueOf(highScore), 98, k + 44, Graphics.TOP | Graphics.RIGHT);
        g.setFont(this.smallFont);
        g.drawLine(1, 78, 99, 78);
        g.drawLine(1, 78, 1, 1);
        g.drawLine(1, 1, 82, 1);
        g.drawLine(82, 1, 82, 23);
        g.drawLine(82, 23, 99, 23);
        g.drawLine(99, 23, 99, 78);
        this.ballSprite.draw(g);
        if (infoShown) {
            drawStatsPanel(g);
        }
        this.drawOverlay = false;
    }

    /**
     * Creates one player per sound index used by playTrack. An exception stops creating the rest,
     * and each slot left null is reported on the console.
     */
    private final void loadSounds() {
        players = new Player[14];
        try {
            players[0] = Manager.createPlayer("title.mid");
            players[1] = Manager.createPlayer("bigwin.mid");
            players[2] = Manager.createPlayer("victory.mid");
            players[3] = Manager.createPlayer("nxt.mid");
            players[4] = Manager.createPlayer("prv.mid");
            players[5] = Manager.createPlayer("sel.mid");
            players[6] = Manager.createPlayer("err.mid");
            players[7] = Manager.createPlayer("two.mid");
            players[8] = Manager.createPlayer("hit.mid");
            players[9] = Manager.createPlayer("swing.mid");
            players[10] = Manager.createPlayer("lcmn.mid");
            players[11] = Manager.createPlayer("lgrn.mid");
            players[12] = Manager.createPlayer("puthit.mid");
            players[13] = Manager.createPlayer("ps.mid");
        } catch (IOException e) {
        } catch (Exception e) {
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) {
                System.out.println("NULL ".concat(String.valueOf(i)));
            }
        }
    }

    /**
     * Stops the track currently playing and starts track i; nothing happens while sound is off.
     * Media and other errors are printed and swallowed.
     */
    public final void playTrack(int i) {
        if (!soundEnabled) {
            return;
        }
        try {
            if ((currentTrack != -1) &&
                    ((players[currentTrack] == null))) {
                System.out.println("NULL PLAYER ================ ".concat(String.valueOf(i)));
            }
            if (currentTrack != -1) {
                players[currentTrack].stop();
            }
            // currentTrack is updated before start, so a later stop targets this track even if
            // start throws.
            currentTrack = i;
            players[currentTrack].start();

            System.out.println("START PLAY ".concat(String.valueOf(i)));
        } catch (MediaException e) {
            System.out.print(e.toString());
        } catch (Exception e) {
            System.out.print(e.toString());
        }
    }

    /**
     * Reads the locale's language file, falling back to the English file, and returns false if
     * neither opens or a read fails. Of its 100 entries, the first 24 become menu labels and the
     * other 76 go to texts. It then fills the club names and measures the scrolling labels, rows
     * and stats lines.
     */
    private final boolean loadStrings() {
        int i = 100;
        int j = 24;

        MenuList.labels = new String[j];

        texts = new String[i - j];
        int k = 0;
        int m = 0;

        byte[] buffer = new byte[512];
        String locale = null;

        locale = System.getProperty("microedition.locale");
        if (((locale.compareTo("ar") == 0) ||
                ((locale.compareTo("he") == 0)))) {
            this.leftToRight = false;
        }
        InputStream in = null;
        int n = 0;
        try {
            in = Connector.openInputStream(TrigMath.resourcePrefix.concat(locale).concat(".lng"));
        } catch (Exception e) {
            n = 1;
        }
        if (n != 0) {
            n = 0;
            try {
                in = Connector.openInputStream(TrigMath.resourcePrefix.concat("en").concat(".lng"));
            } catch (Exception e) {
                n = 1;
            }
        }
        if (n != 0) {
            return false;
        }
        try {
            // each entry: two length bytes, then two bytes per character; '|' marks a line break
            for (m = 0; m < i; m++) {
                new DataInputStream(in).readFully(buffer, 0, 2);
                // Entries can be at most 256 characters, since the 512-byte buffer holds two bytes
                // per character.
                k = (buffer[0] < 0 ? buffer[0] + 256 : buffer[0] << 8) + (buffer[1] < 0 ? buffer[1] + 256 : buffer[1]);
                new DataInputStream(in).readFully(buffer, 0, k * 2);
                String line = new String();
                for (int i1 = 0; (i1 < k) && (i1 < 256); i1++) {
                    // Each character is stored low byte first, then high byte.
                    char c = (char) ((buffer[(i1 * 2 + 0)] & 0xFF) + (buffer[(i1 * 2 + 1)] << 8));
                    if (c == '|') {
                        c = '\n';
                    }
                    line = line.concat(String.valueOf(c));
                }
                if (m < j) {
                    MenuList.labels[m] = new String(line);
                } else {
                    texts[(m - j)] = new String(line);
                }
            }
            in.close();
        } catch (Exception e) {
            return false;
        }
        this.clubNames = new String[14];
        this.clubNames[0] = "pt";
        this.clubNames[1] = "sw";
        this.clubNames[2] = "pw";
        this.clubNames[3] = "9i";
        this.clubNames[4] = "8i";
        this.clubNames[5] = "7i";
        this.clubNames[6] = "6i";
        this.clubNames[7] = "5i";
        this.clubNames[8] = "4i";
        this.clubNames[9] = "3i";
        this.clubNames[10] = "2i";
        this.clubNames[11] = "4w";
        this.clubNames[12] = "3w";
        this.clubNames[13] = "1w";

        // the '#' in the about text is replaced by the version number
        byte b = (byte) texts[34].indexOf('#');
        String str = texts[34].substring(0, b).concat("1.0.8");
        if (b < texts[34].length() - 1) {
            str = str.concat(texts[34].substring(b + 1));
        }
        texts[34] = str;
        locale = null;
        System.gc();
        // Panel help labels come from texts 66 to 68. Label 1 sits in a 60-pixel box at x 35, the
        // others in 80-pixel boxes at x 13. Text wider than its box is marked to scroll.
        // Right-to-left text is right-aligned, so a 40-pixel label 1 starts at 35 + 20 = 55.
        this.labelIndex[0] = 66;
        this.labelIndex[2] = 68;
        this.labelIndex[1] = 67;
        overlayImage.getGraphics().setFont(smallFont);
        for (m = 0; m < 3; m++) {
            this.labelWidths[m] = ((short) smallFont.stringWidth(texts[this.labelIndex[m]]));
            if (m == 1) {
                if (this.labelWidths[m] > 60) {
                    this.labelLong[m] = true;
                } else {
                    this.labelLong[m] = false;
                }
                if (this.leftToRight) {
                    this.labelXHome[m] = 35;
                } else {
                    this.labelXHome[m] = ((short) (35 + (60 - this.labelWidths[m])));
                }
            } else {
                if (this.labelWidths[m] > 80) {
                    this.labelLong[m] = true;
                } else {
                    this.labelLong[m] = false;
                }
                if (this.leftToRight) {
                    this.labelXHome[m] = 13;
                } else {
                    this.labelXHome[m] = ((short) (13 + (80 - this.labelWidths[m])));
                }
            }
            this.labelXCurrent[m] = this.labelXHome[m];
        }
        // Score card row titles come from texts 28 to 33. Row 0 is the heading in a 60-pixel box
        // at x 12, and rows 1 to 5 sit in 40-pixel boxes at x 2.
        for (m = 0; m < 6; m++) {
            this.rowScores[m] = 0;
            this.rowKeys[m] = ((byte) (28 + m));
        }
        this.rowWidths[0] = ((short) smallFont.stringWidth(texts[this.rowKeys[0]]));
        if (this.rowWidths[0] > 60) {
            this.rowLong[0] = true;
        } else {
            this.rowLong[0] = false;
        }
        if (this.leftToRight) {
            this.rowXHome[0] = 12;
        } else {
            this.rowXHome[0] = ((short) (12 + (60 - this.rowWidths[0])));
        }
        this.rowXCurrent[0] = this.rowXHome[0];
        for (m = 1; m < 6; m++) {
            this.rowWidths[m] = ((short) smallFont.stringWidth(texts[this.rowKeys[m]]));
            if (this.rowWidths[m] > 40) {
                this.rowLong[m] = true;
            } else {
                this.rowLong[m] = false;
            }
            if (this.leftToRight) {
                this.rowXHome[m] = 2;
            } else {
                this.rowXHome[m] = ((short) (2 + (40 - this.rowWidths[m])));
            }
            this.rowXCurrent[m] = this.rowXHome[m];
        }
        // texts[10] is split at its first line break into the two lines of the score info panel.
        b = (byte) texts[10].indexOf('\n');
        this.statsText[0] = texts[10].substring(0, b);
        this.statsText[1] = texts[10].substring(b + 1, texts[10].length());
        // Kept without a number so beginStats can append the current point total each time the
        // card opens.
        statsLast = this.statsText[1];
        for (m = 0; m < 2; m++) {
            this.statsWidths[m] = ((short) smallFont.stringWidth(this.statsText[m]));
            if (m == 1) {
                // Room for a three-digit total is added, so the width test includes the number
                // appended later.
                this.statsWidths[m] += (short) smallFont.stringWidth("000");
            }
            if (this.statsWidths[m] > 96) {
                this.statsLong[m] = true;
            } else {
                this.statsLong[m] = false;
            }
            if (this.leftToRight) {
                this.statsXHome[m] = 2;
            } else {
                this.statsXHome[m] = ((short) (2 + (96 - this.statsWidths[m])));
            }
            this.statsXCurrent[m] = this.statsXHome[m];
        }
        return true;
    }

    /**
     * Tutorial menu callback: 0 returns to the game through the menu list's listener, 1 goes to
     * the main menu, and 3 quits.
     */
    final void onTutorialSelected(int i) {
        switch (i) {
            case 0:
                this.menuList.listener.navigate(1);
                break;
            case 1:
                enterMenu();
                break;
            case 3:
                this.stopped = true;
                break;
            default:
                break;
        }
    }

    /**
     * Course view menu callback. 1 restarts aiming and 2 switches to the swing screen in state 4,
     * both rechecking the HUD and hiding popups. 0 resumes, 3 goes to the main menu, 5 opens help
     * over this screen, and 6 quits.
     */
    final void onCourseViewSelected(int i) {
        switch (i) {
            case 1:
                startAiming();
                updateHudVisibility();
                this.introTime = (System.currentTimeMillis() - 200L);
                this.messageVisible = false;
                GolfView.restoreCursor();
                break;
            case 2:
                showSwing();
                GolfView.restoreCursor();
                updateHudVisibility();
                this.introTime = (System.currentTimeMillis() - 200L);
                this.messageVisible = false;
                GameScreen.state = 4;
                break;
            case 0:
                this.menuList.listener.navigate(1);
                break;
            case 3:
                enterMenu();
                break;
            case 5:
                showHelp(this.screen, true);
                break;
            case 6:
                this.stopped = true;
                break;
            default:
                break;
        }
    }

    /**
     * Swing menu callback: 1 switches to aiming, and 2 toggles GolfView between states 4 and 5,
     * restarting its scroll from the current camera with a new popup. Other choices match the
     * course view menu.
     */
    final void onSwingSelected(int i) {
        switch (i) {
            case 1:
                startAiming();
                updateHudVisibility();
                this.introTime = (System.currentTimeMillis() - 200L);
                this.messageVisible = false;
                GolfView.restoreCursor();
                break;
            case 2:
                if (GolfView.state == 4) {
                    GolfView.state = 5;
                } else if (GolfView.state == 5) {
                    GolfView.state = 4;
                }
                GolfView.startPoint.x = GolfView.camera.x;
                GolfView.startPoint.y = GolfView.camera.y;
                GolfView.scrollTarget.y = GolfView.camera.y;
                showTitleMessage(texts[21]);
                showSubtitle(texts[24]);
                this.screen = 0;
                break;
            case 0:
                this.menuList.listener.navigate(1);
                break;
            case 3:
                enterMenu();
                break;
            case 5:
                showHelp(this.screen, true);
                break;
            case 6:
                this.stopped = true;
                break;
            default:
                break;
        }
    }

    /**
     * Aim menu callback: 1 switches to the swing screen and 2 toggles course view states 4 and 5.
     * Resuming first fills the swing background with red before handing back to the game.
     */
    final void onAimSelected(int i) {
        switch (i) {
            case 1:
                showSwing();
                GolfView.restoreCursor();
                updateHudVisibility();
                this.introTime = (System.currentTimeMillis() - 200L);
                this.messageVisible = false;
                GameScreen.state = 4;
                break;
            case 2:
                if (GolfView.state == 4) {
                    GolfView.state = 5;
                } else if (GolfView.state == 5) {
                    GolfView.state = 4;
                }
                GolfView.startPoint.x = GolfView.camera.x;
                GolfView.startPoint.y = GolfView.camera.y;
                GolfView.scrollTarget.y = GolfView.camera.y;
                showTitleMessage(texts[21]);
                showSubtitle(texts[24]);
                this.screen = 0;
                break;
            case 0:
                GameScreen.background.getGraphics().setColor(255, 0, 0);
                GameScreen.background.getGraphics().fillRect(0, 0, 101, 61);
                this.menuList.listener.navigate(1);
                break;
            case 3:
                enterMenu();
                break;
            case 5:
                showHelp(this.screen, true);
                break;
            case 6:
                this.stopped = true;
                break;
            default:
                break;
        }
    }

    /**
     * Pause menu for a running panel sequence: 0 resumes, 1 goes to the main menu and 2 quits.
     * Each option that leaves the menu clears busy so updatePanel runs again.
     */
    final void onResumeSelected(int i) {
        switch (i) {
            case 0:
                this.busy = false;
                // shift the phase timer by the time spent in the menu
                this.phaseStart += System.currentTimeMillis() - this.pauseStart;
                this.menuList.listener.navigate(1);
                break;
            case 1:
                this.busy = false;
                enterMenu();
                break;
            case 2:
                this.stopped = true;
                break;
            default:
                break;
        }
    }

    /**
     * Pause menu for a resting panel: 0 resumes, 1 resumes and plays the selected hole, 2 goes to
     * the main menu and 3 quits.
     */
    final void onPanelSelected(int i) {
        switch (i) {
            case 0:
                this.busy = false;
                this.menuList.listener.navigate(1);
                break;
            case 1:
                this.busy = false;
                this.menuList.listener.navigate(1);
                playHole();
                break;
            case 2:
                this.busy = false;
                enterMenu();
                break;
            case 3:
                this.stopped = true;
                break;
            default:
                break;
        }
    }

    /**
     * Shows the hole panel at the current hole without the automatic sequence, so the player can
     * pick a hole.
     */
    public final void restartLevel() {
        this.ballSprite.setPosition(this.holeMarkerX[this.currentLevel], this.holeMarkerY[this.currentLevel]);
        this.animating = false;
        showCoursePanel();
        System.gc();
    }

    /**
     * Main menu callback. Continue resumes a round whose saved next hole is at most 17, otherwise
     * it starts a new round. Other choices are a new round, free hole selection, the tutorial, the
     * score card, credits, help or quit. Music is stopped after any choice.
     */
    final void onGameOverSelected(int i) {
        switch (i) {
            case 0:
                if (this.saveData[18] <= 17) {
                    statusMode = 1;
                } else {
                    statusMode = 0;
                    resetScores();
                }
                beginLevel();
                break;
            case 1:
                statusMode = 0;
                resetScores();
                beginLevel();
                break;
            case 2:
                statusMode = 2;
                this.currentLevel = 0;
                this.panelScroll = (this.panelScrollTarget = ((short) this.holePanelScroll[this.currentLevel]));
                this.ballSprite.setPosition(this.holeMarkerX[this.currentLevel], this.holeMarkerY[this.currentLevel]);
                this.animating = false;
                showCoursePanel();
                System.gc();
                break;
            case 3:
                statusMode = 2;
                this.currentLevel = 0;
                // The tutorial starts on hole 1 with its flag and key table reset, the same reset
                // enterMenu performs, and tutorialFromMenu stops enterMenu from clearing that
                // progress.
                this.saveData[19] = 0;
                for (byte b1 = 0; b1 < GolfView.tutorialKeys.length; b1++) {
                    GolfView.tutorialKeys[b1] = false;
                }
                GolfView.tutorialKeys[8] = (GolfView.tutorialKeys[2] = true);
                GolfView.tutorialKeys[11] = (GolfView.tutorialKeys[10] = true);
                GolfView.tutorialKeys[16] = (GolfView.tutorialKeys[15] = true);
                GameScreen.keyPresses = 0;
                this.panelScroll = (this.panelScrollTarget = ((short) this.holePanelScroll[this.currentLevel]));
                this.ballSprite.setPosition(this.holeMarkerX[this.currentLevel], this.holeMarkerY[this.currentLevel]);
                this.animating = false;
                GolfView.startLevel(this.currentLevel);
                this.returnState = 0;
                this.screen = 0;
                this.tutorial = true;
                this.tutorialFromMenu = true;
                GolfView.tutorialDone = false;
                System.gc();
                break;
            case 4:
                sumScores();
                gameMode = 2;
                if (this.saveData[18] > 0) {
                    // The last completed hole sets maxLevel; the view is capped at 16 so its
                    // second column is at most hole 18.
                    this.levelView = ((byte) (this.saveData[18] - 1));
                    maxLevel = this.levelView;
                    if (this.levelView > 16) {
                        this.levelView = 16;
                    }
                } else {
                    this.levelView = 0;
                    maxLevel = 0;
                }
                this.clearPending = true;
                this.ballSprite.setFrame((byte) 0);
                this.ballSprite.setPosition(84, 1);
                beginStats();
                break;
            case 7:
                showCredits();
                break;
            case 8:
                showHelp((byte) 2, true);
                break;
            case 9:
                this.stopped = true;
                break;
            default:
                break;
        }
        stopMusic();
    }

    /**
     * Stores the listener and display, then hands the screen to this canvas.
     */
    public final void show(Display display, NavigationListener listener) {
        this.navListener = listener;
        GolfGameCanvas.display = display;
        navigate(0);
    }

    /**
     * Makes this canvas current and registers it for commands, repainting before and after the
     * switch so the new screen shows at once.
     */
    public final void navigate(int i) {
        repaint();
        serviceRepaints();
        display.setCurrent(this);
        repaint();
        serviceRepaints();
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Returns to the main menu. It clears popups and the ticker, arms the 5000 ms idle timer and
     * ends the tutorial. Unless the tutorial was started from the menu, it also resets the
     * tutorial flag and marks the fixed set of tutorial keys.
     */
    final void enterMenu() {
        this.screen = 2;
        hideScroll();
        nextPopup();
        nextPopup();
        this.creditsPage = 0;
        this.logoImage = null;
        screenTimer = now;
        timeoutReset = false;
        this.tutorial = false;
        GolfView.tutorialDone = false;
        if (!this.tutorialFromMenu) {
            this.saveData[19] = 0;
            for (byte b1 = 0; b1 < GolfView.tutorialKeys.length; b1++) {
                GolfView.tutorialKeys[b1] = false;
            }
            GolfView.tutorialKeys[8] = (GolfView.tutorialKeys[2] = true);
            GolfView.tutorialKeys[11] = (GolfView.tutorialKeys[10] = true);
            GolfView.tutorialKeys[16] = (GolfView.tutorialKeys[15] = true);
            GameScreen.keyPresses = 0;
        }
        System.gc();
    }

    /**
     * Opens the credits at page 0 with a full clear and loads the logo shown on that page.
     */
    private final void showCredits() {
        this.clearPending = true;
        this.screen = 6;
        try {
            this.logoImage = Image.createImage("gft.png");
        } catch (Exception e) {
        }
    }

    /**
     * Credits keys: forward keys advance a page and return to the menu after page 3, back keys
     * stop at page 0, and the select keys leave at once.
     */
    private final void handleCreditKey(int i) {
        switch (i) {
            case -14:
            case -62:
            case KEY_NUM6:
            case KEY_NUM8:
            case -60:
                this.creditsPage++;
                this.clearPending = true;
                if (this.creditsPage > 3) {
                    enterMenu();
                }
                break;
            case -13:
            case -61:
            case KEY_NUM2:
            case KEY_NUM4:
            case -59:
                if (this.creditsPage > 0) {
                    this.creditsPage--;
                    this.clearPending = true;
                }
                break;
            case -4:
            case KEY_NUM5:
                enterMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Stops the current track; if stop throws, currentTrack keeps its value.
     */
    static final void stopMusic() {
        if (currentTrack == -1) {
            return;
        }
        try {
            players[currentTrack].stop();
            currentTrack = -1;
        } catch (MediaException e) {
        }
    }

    /**
     * Opens the help pages at page 0 and records which screen to return to and draw behind them.
     */
    private final void showHelp(byte returnTo, boolean clear) {
        this.returnState = returnTo;
        HeroImageDisplay.currentIndex = 0;
        this.screen = 7;
        HeroImageDisplay.needsClear = clear;
    }

    /**
     * Recomputes the card totals. Par covers all 18 holes (72), while strokes and points count
     * only holes whose strokes are not -128. scoreSum adds the best saved points.
     */
    final void sumScores() {
        this.parTotal = (this.strokeTotal = this.pointTotal = 0);
        scoreSum = 0;
        for (byte b = 0; b < 18; b++) {
            this.parTotal = ((byte) (this.parTotal + this.parValues[b]));
            if (this.saveData[b] != -128) {
                scoreSum += this.saveData[b];
            }
            if (this.levelStrokes[b] != -128) {
                this.strokeTotal = ((byte) (this.strokeTotal + this.levelStrokes[b]));
                this.pointTotal = ((byte) (this.pointTotal + pointsFor(this.levelStrokes[b] - this.parValues[b])));
            }
        }
    }

    /**
     * Marks every hole unplayed and sets the next hole back to the first.
     */
    private final void resetScores() {
        byte count = (byte) this.levelStrokes.length;
        for (byte b = 0; b < count; b++) {
            this.levelStrokes[b] = -128;
        }
        this.saveData[18] = 0;
    }

    // save file: 20 bytes of best results and progress, 18 bytes of strokes,
    // one settings byte, two bytes of high score
    public final void loadSaveData() {
        // Reads the save file, or creates it when empty with no best results, hole 0, tutorial
        // flag 0, settings 7 (all three on) and high score 0. Needs levelStrokes from
        // loadGameData, so startGame calls it after initialize.
        int handle = 0;
        byte[] settings = new byte[1];
        try {
            File file = new File();

            handle = file.open("s.bin");
            this.saveData = new byte[20];
            if (file.length(handle) == 0) {
                for (int i = 0; i < 18; i++) {
                    this.saveData[i] = -128;
                }
                this.saveData[18] = 0;
                this.saveData[19] = 0;
                for (int j = 0; j < 18; j++) {
                    this.levelStrokes[j] = -128;
                }
                settings[0] = 7;
                highScore = 0;
                file.write(handle, this.saveData, 0, this.saveData.length);
                file.write(handle, this.levelStrokes, 0, this.levelStrokes.length);
                file.write(handle, settings, 0, 1);
                // The first two stroke entries serve as two zero bytes for the high score and are
                // restored to -128 afterwards.
                this.levelStrokes[0] = (this.levelStrokes[1] = 0);
                file.write(handle, this.levelStrokes, 0, 2);
                this.levelStrokes[0] = (this.levelStrokes[1] = -128);
            } else {
                file.read(handle, this.saveData, 0, this.saveData.length);
                file.read(handle, this.levelStrokes, 0, this.levelStrokes.length);
                file.read(handle, settings, 0, 1);
                byte[] scoreBytes = {0, 0};
                file.read(handle, scoreBytes, 0, 2);
                // The high score is stored high byte first: bytes 1 and 44 give 300.
                highScore = ((short) (scoreBytes[0] << 8 | (scoreBytes[1] & 0xFF)));
                file.write(handle, scoreBytes, 0, 2);
            }
            file.close(handle);
            file = null;
        } catch (IOException e) {
        }
        // Settings bits: 1 sound, 2 vibrate, 4 light; the light setting is applied to the device
        // right away.
        this.hintMode = (this.saveData[19] == 0);
        if ((settings[0] & 0x1) != 0) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }
        if ((settings[0] & 0x2) != 0) {
            vibrateEnabled = true;
        } else {
            vibrateEnabled = false;
        }
        if ((settings[0] & 0x4) != 0) {
            lightEnabled = true;
            Light.setLightOn();
        } else {
            lightEnabled = false;
            Light.setLightOff();
        }
        System.gc();
    }

    /**
     * Writes the save file in the same order loadSaveData reads it. Once the help hints are off,
     * the tutorial flag is saved as 1. Sound and light on with vibrate off give a settings byte of
     * 5, and a high score of 300 is written as bytes 1 and 44.
     */
    public final void writeSave() {
        try {
            File file = new File();
            if (!this.hintMode) {
                this.saveData[19] = 1;
            }
            int handle = file.open("s.bin");
            file.write(handle, this.saveData, 0, this.saveData.length);
            file.write(handle, this.levelStrokes, 0, this.levelStrokes.length);
            byte[] settings = new byte[1];
            settings[0] = 0;
            if (soundEnabled) {
                settings[0] = ((byte) (settings[0] | 0x1));
            }
            if (vibrateEnabled) {
                settings[0] = ((byte) (settings[0] | 0x2));
            }
            if (lightEnabled) {
                settings[0] = ((byte) (settings[0] | 0x4));
            }
            file.write(handle, settings, 0, 1);
            byte[] scoreBytes = {(byte) (highScore >> 8), (byte) highScore};
            file.write(handle, scoreBytes, 0, 2);
            file.close(handle);
            file = null;
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * Turns strokes minus par into points: 2 or more over gives 0, bogey 1, par 2, birdie 3, and 2
     * or more under gives 4.
     */
    final int pointsFor(int i) {
        int j;
        if (i > 1) {
            j = 0;
        } else if (i < -1) {
            j = 4;
        } else {
            j = 2 - i;
        }
        return j;
    }

    /**
     * Records the stroke count of the finished hole and keeps the better of the new and saved
     * points. A par 4 in 5 strokes scores 1, so a saved 2 stays. Totals are then recomputed over
     * the holes up to this one.
     */
    public final void recordStroke() {
        this.levelView = this.currentLevel;
        if (this.levelView > 16) {
            this.levelView = 16;
        }
        this.levelStrokes[this.currentLevel] = ((byte) GolfView.strokeCount);
        int i = pointsFor(this.levelStrokes[this.currentLevel] - this.parValues[this.currentLevel]);
        if ((this.saveData[this.currentLevel] == -128) ||
                (this.saveData[this.currentLevel] < i)) {
            this.saveData[this.currentLevel] = ((byte) i);
        }
        this.parTotal = (this.strokeTotal = this.pointTotal = 0);
        scoreSum = 0;
        for (byte b = 0; b < 18; b++) {
            this.parTotal = ((byte) (this.parTotal + this.parValues[b]));
            if (b <= this.currentLevel) {
                this.strokeTotal = ((byte) (this.strokeTotal + this.levelStrokes[b]));
                this.pointTotal = ((byte) (this.pointTotal + pointsFor(this.levelStrokes[b] - this.parValues[b])));
            }
            if (this.saveData[b] != -128) {
                scoreSum += this.saveData[b];
            }
        }
    }

    /**
     * One-time start. It needs the back buffer and the first logo before initialize. If initialize
     * fails, stopped stays true, so the thread's loop never runs and it goes straight to saving
     * and ending the application.
     */
    public final void startGame() {
        if (this.stopped) {
            display.setCurrent(this);

            this.backBuffer = Image.createImage(104, 80);
            this.backGraphics = this.backBuffer.getGraphics();

            try {
                this.logoImage = Image.createImage("sim.png");
            } catch (Exception e) {
            }
            if (initialize()) {
                loadSaveData();
                this.clearPending = true;
                // Clears the intro stage flags so drawIntro starts its timeline from the first
                // logo.
                this.gameStarted = (this.logoDone = this.creditsDone = this.titleDone = this.fadeDone = this.textDone = false);
                this.screen = 8;
                this.introTime = System.currentTimeMillis();
                this.stopped = false;
            }
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }

    /**
     * Draws the course map shifted up by panelScroll with the ball on top. In free selection the
     * help box appears until the first key. Hint mode shows badges for keys 4, 6 and 5 with three
     * labels, otherwise two labels and a slightly lower layout.
     */
    private void drawPanel(Graphics g) {
        g.drawImage(this.panelImage, 0, -this.panelScroll, Graphics.TOP | Graphics.LEFT);
        this.ballSprite.draw(g);
        if (statusMode != 2) {
            return;
        }
        if (!this.helpSeen) {
            int i = 5;
            int j = 4;
            int k = 90;
            int m = 66;

            g.setColor(225, 55, 190);
            g.fillRect(i + 1, j, k + 2, m + 2);
            g.setColor(0);
            g.fillRect(i, j, k + 2, smallFont.getHeight());

            g.drawRect(i, j - 1, k + 2, m + 2);
            g.setColor(16777215);
            g.setFont(smallFont);

            g.drawString(texts[65], i + (k >> 1), j, Graphics.TOP | Graphics.HCENTER);
            if (this.hintMode) {
                g.setColor(0);
                g.fillArc(i + 3, j + smallFont.getHeight() + 1, 12, 12, 0, 360);
                g.fillArc(i + 74, j + smallFont.getHeight() + 1, 12, 12, 0, 360);
                g.fillArc(i + 12, j + 40, 12, 12, 0, 360);
                g.drawLine(i + 1, j + 38, i + k + 2, j + 38);
                g.setColor(16777215);
                g.setFont(this.titleFont);

                g.drawString("4", i + 5, j + smallFont.getHeight() + 3, Graphics.TOP | Graphics.LEFT);
                g.drawString("6", i + 77, j + smallFont.getHeight() + 3, Graphics.TOP | Graphics.LEFT);
                g.drawString("5", i + 15, j + 42, Graphics.TOP | Graphics.LEFT);

                g.setColor(16777215);
            } else {
                g.setColor(0);
                g.fillArc(i + 4, j + smallFont.getHeight() + 1, 12, 12, 0, 360);
                g.fillArc(i + 74, j + smallFont.getHeight() + 1, 12, 12, 0, 360);
                g.fillArc(i + 13, j + 48, 12, 12, 0, 360);
                g.drawLine(i + 1, j + 37, i + k + 2, j + 37);
                g.setColor(16777215);
                g.setFont(this.titleFont);

                g.drawString("4", i + 6, j + smallFont.getHeight() + 3, Graphics.TOP | Graphics.LEFT);
                g.drawString("6", i + 77, j + smallFont.getHeight() + 3, Graphics.TOP | Graphics.LEFT);
                g.drawString("5", i + 16, j + 50, Graphics.TOP | Graphics.LEFT);
            }
            drawLabels(g);
        }
    }

    /**
     * Opens the hole panel and restarts the label scrolling 1500 ms from now.
     */
    public final void showCoursePanel() {
        this.labelNext = (now + 1500L);
        this.screen = 3;
        for (int j = 0; j < 2; j++) {
            this.labelXCurrent[j] = this.labelXHome[j];
        }
    }

    /**
     * Left x of the border box of each distance slot, one pixel left of its fill.
     */
    short[] slotBoxX;

    /**
     * Right-aligned x of the distance text, 5 pixels in from the slot's right edge.
     */
    short[] slotTextX;

    /**
     * Indexes into texts for the three panel help labels.
     */
    byte[] labelIndex = new byte[3];

    boolean[] labelLong = new boolean[3];

    short[] labelXCurrent = new short[3];

    short[] labelXHome = new short[3];

    short[] labelWidths = new short[3];

    /**
     * Time of the next 5-pixel step of the scrolling panel labels.
     */
    long labelNext;

    /**
     * Indexes into texts for the six score card row titles.
     */
    byte[] rowKeys = new byte[6];

    byte[] rowScores = new byte[6];

    boolean[] rowLong = new boolean[6];

    short[] rowXCurrent = new short[6];

    short[] rowXHome = new short[6];

    short[] rowWidths = new short[6];
    /**
     * Time of the next step of the scrolling score card row titles.
     */
    long rowNext;
    String[] statsText = new String[2];

    boolean[] statsLong = new boolean[2];

    short[] statsXCurrent = new short[2];

    short[] statsXHome = new short[2];

    short[] statsWidths = new short[2];
    /**
     * Time of the next step of the scrolling info panel lines.
     */
    long statsNext;
    String statsLast = null;

    /**
     * Draws the panel help labels 14 pixels apart from y 29: two labels, or three in hint mode.
     * Every 500 ms each label too long for its box moves 5 pixels and jumps back home once past
     * its limit. Each label is clipped to its box.
     */
    private final void drawLabels(Graphics g) {
        g.setFont(smallFont);
        int i = 2;
        if (this.hintMode) {
            i = 3;
        }
        int k;
        if (now >= this.labelNext) {
            if (this.leftToRight) {
                for (k = 0; k < i; k++) {
                    if (this.labelLong[k]) {
                        if (this.labelXCurrent[k] < -this.labelWidths[k]) {
                            this.labelXCurrent[k] = this.labelXHome[k];
                        } else {
                            this.labelXCurrent[k] -= 5;
                        }
                    }
                }
            } else {
                for (k = 0; k < i; k++) {
                    if (this.labelLong[k]) {
                        if (this.labelXCurrent[k] >= 89) {
                            this.labelXCurrent[k] = this.labelXHome[k];
                        } else {
                            this.labelXCurrent[k] += 5;
                        }
                    }
                }
            }
            this.labelNext = (now + 500L);
        }
        int y = 29;
        int m = 0;
        while (m < i) {
            if (m == 1) {
                int offset = 2;
                // Without hints the second label sits 10 pixels lower, below the divider drawn at
                // y 37.
                if (!this.hintMode) {
                    offset = 10;
                }
                g.setColor(225, 55, 190);
                g.fillRect(35, y + offset, 60, 8);
                g.setClip(35, y + offset, 60, 10);
                g.setColor(16777215);
                if (this.labelLong[m]) {
                    g.drawString(texts[this.labelIndex[m]], this.labelXCurrent[m], y + offset, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(texts[this.labelIndex[m]], this.labelXHome[m], y + offset, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.setColor(225, 55, 190);
                g.fillRect(13, y, 80, 9);
                g.setClip(13, y, 80, 11);
                g.setColor(16777215);
                if (this.labelLong[m]) {
                    g.drawString(texts[this.labelIndex[m]], this.labelXCurrent[m], y, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString(texts[this.labelIndex[m]], 52, y, Graphics.TOP | Graphics.HCENTER);
                }
            }
            g.setClip(0, 0, 104, 80);
            m++;
            y += 14;
        }
    }

    /**
     * Opens the score card. It resets the row scrolling, waits 2000 ms before scrolling starts and
     * saves the game. When the info panel shows, it builds the second line with the current point
     * total.
     */
    public final void beginStats() {
        for (int i = 0; i < 6; i++) {
            this.rowXCurrent[i] = this.rowXHome[i];
        }
        this.rowNext = (now + 2000L);
        writeSave();
        this.screen = 5;
        if (infoShown) {
            this.statsText[1] = this.statsLast.concat(String.valueOf(pointTotal));
            for (int i = 0; i < 2; i++) {
                this.statsXCurrent[i] = this.statsXHome[i];
            }
            this.statsNext = (now + 2000L);
        }
    }

    /**
     * Draws the score card titles: the heading clipped to a box at the top, then five row titles
     * 11 pixels apart from y 24. Each title too long for its box scrolls 5 pixels every 500 ms.
     */
    private final void drawRows(Graphics g) {
        int i = 0;
        if (now >= this.rowNext) {
            if (this.leftToRight) {
                for (i = 0; i < 6; i++) {
                    if (this.rowLong[i]) {
                        if (this.rowXCurrent[i] < -this.rowWidths[i]) {
                            this.rowXCurrent[i] = this.rowXHome[i];
                        } else {
                            this.rowXCurrent[i] -= 5;
                        }
                    }
                }
            } else {
                for (i = 0; i < 6; i++) {
                    if (this.rowLong[i]) {
                        if (this.rowXCurrent[i] >= 32) {
                            this.rowXCurrent[i] = this.rowXHome[i];
                        } else {
                            this.rowXCurrent[i] += 5;
                        }
                    }
                }
            }
            this.rowNext = (now + 500L);
        }
        g.setFont(smallFont);
        g.setColor(16777215);
        g.fillRect(10, 3, 62, 10);
        g.setClip(10, 3, 62, 10);
        g.setColor(0);
        g.drawString(texts[this.rowKeys[0]], this.rowXCurrent[0], 3, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 104, 80);
        int j = 24;
        i = 1;
        while (i < 6) {
            g.setColor(16777215);
            g.fillRect(2, j, 40, 10);
            g.setClip(2, j, 40, 10);
            g.setColor(0);
            g.drawString(texts[this.rowKeys[i]], this.rowXCurrent[i], j, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 104, 80);
            i++;
            j += 11;
        }
    }

    /**
     * Draws the score info panel band across the middle with its two lines. Lines too long for the
     * 96-pixel width scroll 5 pixels every 500 ms and restart from home once past their limit.
     */
    private final void drawStatsPanel(Graphics g) {
        if (now >= this.statsNext) {
            if (this.leftToRight) {
                for (int b = 0; b < 2; b++) {
                    if (this.statsLong[b]) {
                        if (this.statsXCurrent[b] < -this.statsWidths[b]) {
                            this.statsXCurrent[b] = this.statsXHome[b];
                        } else {
                            this.statsXCurrent[b] = ((short) (this.statsXCurrent[b] - 5));
                        }
                    }
                }
            } else {
                for (int b = 0; b < 2; b++) {
                    if (this.statsLong[b]) {
                        if (this.statsXCurrent[b] >= 32) {
                            this.statsXCurrent[b] = this.statsXHome[b];
                        } else {
                            this.statsXCurrent[b] = ((short) (this.statsXCurrent[b] + 5));
                        }
                    }
                }
            }
            this.statsNext = (now + 500L);
        }
        g.setColor(225, 55, 190);
        g.fillRect(0, 18, 104, 36);
        g.setColor(0);
        g.drawRect(0, 18, 100, 36);

        g.setFont(smallFont);
        int i = 25;
        int j = 0;
        while (j < 2) {
            g.setColor(225, 55, 190);
            g.fillRect(2, i, 96, 10);
            g.setClip(2, i, 96, 10);
            g.setColor(0);
            g.drawString(this.statsText[j], this.statsXCurrent[j], i, Graphics.TOP | Graphics.LEFT);
            System.out.println(new StringBuffer("").append(this.statsText[j]).append(",").append(this.statsXCurrent[j]).append(",").append(i));
            g.setClip(0, 0, 104, 80);
            j++;
            i += smallFont.getHeight() + 1;
        }
    }
}

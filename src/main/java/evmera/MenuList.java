/*
 * Implicit list menu whose items come from a menuItems row mapped through labels; bind must run
 * first to set the shared game and display. The constructor picks the row, then stores the
 * caller's mode in the static mode that commandAction switches on (9 to 13). A selection either
 * opens the options or score screen with this list as the listener to return to, or calls a
 * GolfGameCanvas handler and shows the canvas again.
 */
package evmera;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MenuList extends List implements NavigationListener {

    public static GolfGameCanvas game;
    private static Display display;
    public NavigationListener listener;
    /**
     * Static and shared by every instance: a row index while the constructor fills the list, then
     * the caller's mode.
     */
    public static byte mode = 0;
    public static String[] labels;
    // label indices for each menu layout
    private static byte[][] menuItems = {
        {3, 4, 2, 5, 6, 7, 1, 12, 11, 19},
        {17, 15, 13, 16, 1, 11, 19},
        {17, 14, 13, 16, 1, 11, 19},
        {17, 16, 19},
        {17, 18, 16, 19},
        {17, 14, 15, 16, 1, 11, 19},
        {17, 16, 1, 19}
    };
    /**
     * Screen the game was on when a menu was last built.
     */
    static byte lastScreen = -1;
    private final NavigationListener[] screens;

    Command backCommand = null;

    /**
     * Row choice: in the tutorial with mode below 12 row 6 is used, on screen 0 with
     * GolfView.state 5 row 5, otherwise row mode - 9, which must fall in 0 to 6. Example: mode 10
     * outside those cases lists labels 17, 15, 13, 16, 1, 11, 19.
     */
    public MenuList(byte mode, GolfGameCanvas g) {
        super(MenuList.labels[0], List.IMPLICIT);
        backCommand = new Command(MenuList.labels[21], Command.BACK, 0);
        this.addCommand(backCommand);
        screens = new NavigationListener[2];
        screens[0] = new OptionsMenu();
        screens[1] = new ScoreForm();
        if (g.tutorial && !GolfView.tutorialDone && mode < 12) {
            this.mode = 6;
        } else if (g.screen == 0 && GolfView.state == 5) {
            this.mode = 5;
        } else {
            this.mode = (byte) (mode - 9);
        }
        lastScreen = g.screen;
        for (int i = 0; i < MenuList.menuItems[MenuList.mode].length; i++) {
            append(MenuList.labels[MenuList.menuItems[MenuList.mode][i]], null);
        }
        this.mode = mode;
        this.game = g;
    }

    /**
     * Back returns to listener at position 1, restarting the screen timer in mode 9. The index
     * tests match label positions in the built row: index 6 in mode 9, index 4 in modes 10 and 11,
     * and index 2 in the tutorial row all hold label 1, which opens the options menu.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            if (mode == 9) {
                GolfGameCanvas.screenTimer = System.currentTimeMillis();
                GolfGameCanvas.timeoutReset = false;
            }
            listener.navigate(1);
            return;
        }
        int selected = this.getSelectedIndex();
        switch (mode) {
            case 9:
                if (selected == 6) {
                    screens[0].show(display, this);
                    return;
                }
                // Index 5 in mode 9 holds label 7: music stops, scores are summed and the score
                // form's first item is replaced with the high score text before it is shown.
                if (selected == 5) {
                    GolfGameCanvas.stopMusic();
                    game.sumScores();
                    ((ScoreForm) screens[1]).delete(0);
                    ((ScoreForm) screens[1]).append(GolfGameCanvas.texts[47] + GolfGameCanvas.highScore);
                    screens[1].show(display, this);
                    return;
                }
                game.onGameOverSelected(selected);
                Display.getDisplay(game.starter).setCurrent(game);
                break;
            case 10:
                if (game.tutorial && !GolfView.tutorialDone) {
                    if (selected == 2) {
                        screens[0].show(display, this);
                        return;
                    }
                    game.onTutorialSelected(selected);
                    Display.getDisplay(game.starter).setCurrent(game);
                    return;
                }
                if (selected == 4) {
                    screens[0].show(display, this);
                    return;
                }
                if (GolfView.state == 5) {
                    game.onCourseViewSelected(selected);
                } else {
                    game.onAimSelected(selected);
                }
                Display.getDisplay(game.starter).setCurrent(game);
                break;
            case 11:
                if (game.tutorial && !GolfView.tutorialDone) {
                    if (selected == 2) {
                        screens[0].show(display, this);
                        return;
                    }
                    game.onTutorialSelected(selected);
                    Display.getDisplay(game.starter).setCurrent(game);
                    return;
                }
                if (selected == 4) {
                    screens[0].show(display, this);
                    return;
                }
                game.onSwingSelected(selected);
                Display.getDisplay(game.starter).setCurrent(game);
                break;
            case 12:
                game.onResumeSelected(selected);
                Display.getDisplay(game.starter).setCurrent(game);
                break;
            case 13:
                game.onPanelSelected(selected);
                Display.getDisplay(game.starter).setCurrent(game);
                break;
            default:
                break;
        }

    }

    public static final void bind(GolfGameCanvas g) {
        game = g;
        display = Display.getDisplay(g.starter);
    }

    public final void show(Display d, NavigationListener listener) {
        this.listener = listener;
        this.display = d;
        this.navigate(0);
    }

    /**
     * The position is ignored; this list is always shown and takes its own commands.
     */
    public final void navigate(int position) {
        display.setCurrent(this);
        this.setCommandListener(this);
    }

}

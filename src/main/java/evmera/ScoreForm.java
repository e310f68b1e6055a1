/*
 * Shows the saved high score. Retry opens a MainMenu with this form as its parent to send the
 * score again, and Cancel returns to the parent.
 */
package evmera;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class ScoreForm extends MenuForm {

    private Command[] commands = null;

    public ScoreForm() {
        super(GolfGameCanvas.texts[46]); // "Game score"
        commands = new Command[2];
        commands[0] = new Command(GolfGameCanvas.texts[49], Command.BACK, 1); // "Retry"
        commands[1] = new Command(MenuList.labels[21], Command.SCREEN, 3); // "Cancel"
        for (int i=0; i<commands.length; i++) {
            addCommand(commands[i]);
        }
        append(GolfGameCanvas.texts[47] + GolfGameCanvas.highScore); // "Score: "
    }

    public final void commandAction(Command com, Displayable dis) {
        if (com == commands[0]) {
            // MainMenu keeps this form as its listener, so its back command returns here.
            new MainMenu().show(display, this);
        } else if (com == commands[1]) {
            parent.navigate(1);
        }
    }
}

/*
 * Form where the player types a nick. OK stores the nick in GolfGameCanvas.nick and runs a
 * ServerSyncForm from state 0 to register it, with this form as its parent. That ServerSyncForm
 * later calls showRegistered or showLimitReached, or edits messageItem and nickField directly, to
 * show the outcome.
 */
package evmera;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/** Form for the user to choose his nick name */
public class NickInputForm extends MenuForm {

    Command[] commands = null;

    TextField nickField = null;
    StringItem messageItem = null;

    public NickInputForm() {
        super(GolfGameCanvas.texts[52]); // "Enter nick"

        commands = new Command[3];
        commands[0] = new Command(MenuList.labels[23], Command.STOP, 1); // "OK"
        commands[1] = new Command(MenuList.labels[21], Command.BACK, 2); // "Cancel"
        commands[2] = new Command(GolfGameCanvas.texts[49], Command.SCREEN, 3); // Retry

        addCommand(commands[0]);
        addCommand(commands[1]);

        messageItem = new StringItem(null, GolfGameCanvas.texts[53]); // "Type your nick:"
        append(messageItem);

        // Twelve characters is the nick width in the high-score entries that
        // ServerSyncForm.buildResult parses.
        nickField = new TextField("", "", 12, TextField.ANY);
        append(nickField);
    }

    public final void commandAction(Command com, Displayable dis) {

        if (com == commands[0]) {
            GolfGameCanvas.nick = nickField.getString();
                ServerSyncForm sync = new ServerSyncForm(0);
                sync.show(display, this);
                new Thread(sync).start();
        } else if (com == commands[1]) {
                parent.navigate(1);
        } else if (com == commands[2]) {
                // The sync form is shown after the parent, so it ends up on screen. State 10 sends
                // the score without registering.
                parent.navigate(1);
                ServerSyncForm sync = new ServerSyncForm(0);
                sync.scheduleRetry();
                sync.show(display, this);
                new Thread(sync).start();
        }
    }

    public final void showRegistered() {
        // Both deletes use index 0 because the field shifts down once the message is removed.
        delete(0);
        delete(0);
        messageItem = new StringItem(null, GolfGameCanvas.texts[55]);
        append(messageItem);
        removeCommand(commands[0]);
        // Retry replaces OK, since the nick is now registered.
        addCommand(commands[2]);
    }

    public final void showLimitReached() {
        delete(0);
        delete(0);
        messageItem = new StringItem(null, GolfGameCanvas.texts[61]);
        append(messageItem);
        removeCommand(commands[0]);
    }
}

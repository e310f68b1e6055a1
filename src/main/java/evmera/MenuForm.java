/*
 * Form with Back and Quit commands whose handlers sit at the same index in actions; commandAction
 * runs the matching one. navigate(1) shows this form and listens for its commands, while any other
 * position goes to parent as position - 1, stepping back through the chain of listeners.
 */
package evmera;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class MenuForm extends Form implements CommandListener, NavigationListener {

    public Display display;
    public NavigationListener parent;


    private Command[] commands = {new Command("Back", Command.BACK, 1), new Command("Quit", Command.STOP, 2)};

    Runnable[] actions = {new EmptyTask(this), new EmptyTask2(this)};

    public MenuForm(String title) {
        super(title);
    }

    public void commandAction(Command c, Displayable d) {
        int i;
        for (i = 0; i < commands.length; i++) {
            if (commands[i] == c) {
                actions[i].run();
                return;
            }
        }
    }

    public final void show(Display d, NavigationListener listener) {
        this.parent = listener;
        this.display = d;
        this.navigate(1);
    }

    public final void navigate(int position) {
        if (position == 1) {
            display.setCurrent(this);
            this.setCommandListener(this);
        } else {
            parent.navigate(position - 1);
        }
    }
}

/*
 * Shows a one-entry list whose Retry entry resends the score. If n.bin holds a saved nick, it
 * loads that nick and starts a ServerSyncForm at the score-sending state on its own thread;
 * otherwise it opens NickInputForm to register first. Back returns to the parent listener, and
 * navigate passes larger indexes up the chain of screens.
 */
package evmera;

import com.siemens.mp.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements NavigationListener {

  private static Display display;
  private NavigationListener listener;

  Command backCommand = null;

  public MainMenu() {
    super(GolfGameCanvas.texts[50], List.IMPLICIT);
    backCommand = new Command(MenuList.labels[21], Command.BACK, 0); // "Cancel"
    addCommand(backCommand);
    append(GolfGameCanvas.texts[49], null); // "Retry"
  }

  private final boolean hasSaveFile(String name) {
    boolean r = false;
    File file = new File();
    try {
        int handle = file.open(name);
        // A missing or unreadable file counts as no save, because any exception leaves r false.
        r = file.length(handle) != 0;
        file.close(handle);
    } catch (Exception e) {
    }
    return r;
  }

  public final void commandAction(Command com, Displayable dis) {
    if (com == backCommand) {
        listener.navigate(1);
        return;
    }
    switch (this.getSelectedIndex()) {
    case 0:
        if (hasSaveFile("n.bin")) {
            GolfGameCanvas.nick = loadNick();
            // State 10 skips registration, since the nick is already stored.
            ServerSyncForm sync = new ServerSyncForm(10);
            sync.show(display, this);
            new Thread(sync).start();
            break;
        } else {
            NickInputForm nickForm = new NickInputForm();
            nickForm.show(display, this);
        }
        break;
    default:
        break;
    }
  }

  private final String loadNick() {
    int len = 0;
    byte[] buffer = new byte[28];
        try {
                File nickIo = new File();
                int handle = nickIo.open("n.bin");
                nickIo.read(handle, buffer, 0, 2);
                // Reads the two-byte big-endian length that ServerSyncForm.saveNick writes, so
                // bytes 0x00, 0x05 give 5 characters.
                len = (buffer[0]<0?256+buffer[0]:buffer[0] << 8) + (buffer[1]<0?256+buffer[1]:buffer[1]);

                nickIo.read(handle, buffer, 0, len*2);
                nickIo.close(handle);
        }
        catch (Exception e) { }
        String nick = new String();
        for (int i=0; i<len && i < 256; i++) {
                // Rebuilds each character from a big-endian byte pair, matching encodeUtf16: 0x00,
                // 0x41 give 'A'.
                char chr = (char)((buffer[1+2*i]&0xFF) + (buffer[0+2*i]<<8));
                nick += chr;
        }
        return nick;
  }

  public final void show(Display display, NavigationListener prnt) {
    listener = prnt;
    this.display = display;
    navigate(1);
  }

  public final void navigate(int index) {
    if (index == 1) {
        display.setCurrent(this);
        this.setCommandListener(this);
    }
    else {
        // Passes index - 1, so the count shrinks by one for each screen it climbs.
        listener.navigate(index - 1);
    }
  }

}

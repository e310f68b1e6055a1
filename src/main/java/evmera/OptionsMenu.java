/*
 * Checkbox list for sound, backlight and vibration that reads and writes the static flags in
 * GolfGameCanvas. navigate ignores its index, copies the flags into the checkboxes and shows the
 * list. The back command stores the checked states, applies them and returns to the parent.
 */
package evmera;

import com.siemens.mp.game.Light;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Dependent menu for sound, light, vibration settings
 */
public class OptionsMenu
    extends List
    implements NavigationListener
{
  private Display display;
  private NavigationListener listener;

  private static Command backCommand = null;

  public OptionsMenu ()
  {
    super (MenuList.labels [1], List.MULTIPLE);
    append (MenuList.labels [8], null); // "Sound"
    append (MenuList.labels [9], null); // "Backlight"
    append (MenuList.labels [10], null); // "Vibration"
    backCommand = new Command (MenuList.labels [21], Command.BACK, 1);
    addCommand (backCommand);
  }

  public final void show (Display display, NavigationListener prnt)
  {
    listener = prnt;
    this.display = display;
    navigate (1);
  }

  public final void navigate (int index)
  {
    // Refreshing the boxes here keeps them in step with flags changed elsewhere.
    setSelectedIndex (0, GolfGameCanvas.soundEnabled);
    setSelectedIndex (1, GolfGameCanvas.lightEnabled);
    setSelectedIndex (2, GolfGameCanvas.vibrateEnabled);
    display.setCurrent (this);
    setCommandListener (this);
  }

  public final void commandAction (Command com, Displayable dis)
  {
    // Any command saves the choices. Turning sound off stops the music at once, the backlight
    // switches immediately, and vibration is only stored.
    GolfGameCanvas.soundEnabled = isSelected (0);
    if (!GolfGameCanvas.soundEnabled) {
      GolfGameCanvas.stopMusic ();
    }
    GolfGameCanvas.lightEnabled = isSelected (1);
    if (GolfGameCanvas.lightEnabled) {
      Light.setLightOn ();
    } else {
      Light.setLightOff ();
    }
    GolfGameCanvas.vibrateEnabled = isSelected (2);
    listener.navigate (1);
  }

}

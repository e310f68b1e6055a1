package evmera;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;

/**
 * Allows to navigate back to the previous item on the menu list.
 */
interface NavigationListener extends CommandListener {

  /** Shows the menu and remembers the listener to go back to. */
  public void show (Display display, NavigationListener prnt);

  /**
   * Indicates the listener must take action by means of its "parent"
   * referencing "this" listener.
   */
  public void navigate (int index);

};

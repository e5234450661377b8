/*
 * An alert shown when an unlock code is rejected; Back and the built-in dismiss command both
 * return to UnlockForm.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class WrongCodeAlert extends Alert implements CommandListener {
   private static WrongCodeAlert instance;
   private Command backCommand;

   public static WrongCodeAlert getInstance() {
      if(instance == null) {
         instance = new WrongCodeAlert();
      }

      return instance;
   }

   private WrongCodeAlert() {
      super("Wrong Code", "Wrong Code.", null, AlertType.INFO);
      // FOREVER keeps the alert up until a command is chosen.
      this.setTimeout(Alert.FOREVER);
      this.backCommand = new Command("Back", Command.BACK, 0);
      // In MIDP, adding a command to an Alert removes the default DISMISS_COMMAND, so Back is the
      // command shown; commandAction still accepts DISMISS_COMMAND.
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.backCommand || command == DISMISS_COMMAND) {
         spyScan.getInstance().show(UnlockForm.getInstance());
      }

   }
}

/*
 * A busy screen with an endlessly running gauge and a Quit command that exits through the MIDlet's
 * exitApp.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class WaitForm extends Form implements CommandListener {
   private static WaitForm instance;
   private Gauge progressGauge;
   private Command quitCommand;

   public static WaitForm getInstance() {
      if(instance == null) {
         instance = new WaitForm();
      }

      return instance;
   }

   public WaitForm() {
      super("Wait please...");
      instance = this;
      this.quitCommand = new Command("Quit", Command.EXIT, 3);
      // A non-interactive INDEFINITE gauge in CONTINUOUS_RUNNING mode animates by itself, with no
      // updates from code.
      this.progressGauge = new Gauge("", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
      this.append(this.progressGauge);
      this.addCommand(this.quitCommand);
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.quitCommand) {
         try {
            // An exception from this first call is ignored, and exitApp is then called a second
            // time whether or not the first one threw.
            spyScan.getInstance().exitApp();
         } catch (Exception e) {
         }

         spyScan.getInstance().exitApp();
      }

   }
}

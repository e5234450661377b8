/*
 * Shows a fixed information and usage text with one Back command that returns to MainMenu. It is a
 * lazily created singleton whose constructor also records itself as the shared instance.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpForm extends Form implements CommandListener {
    private static HelpForm instance;

    private Command backCommand;

    public static HelpForm getInstance() {
        if (instance == null) {
            instance = new HelpForm();
        }

        return instance;
    }

    public HelpForm() {
        super("Info");
        instance = this;

        backCommand = new Command("Back", Command.BACK, 0);
        addCommand(backCommand);
        setCommandListener(this);
        append(
            "spyScan v. 3.3  \nCopyright \u00a9 Acme Devices\n\nwww.scanner-app.example \n\nHOW TO USE\n\nSingle Scan: single detection.\n\nAuto Scan: detect devices until you stop it.\n\nAlert Scan: detect only devices saved and marked with Alert on. \n\nUse at your own risk. May require a connection to the Internet for which your mobile operator may charge you.");
    }

    public final void commandAction(Command c, Displayable d) {
        // Back is the only command added, so nothing else reaches this listener from the form.
        if (c == backCommand) {
            spyScan.getInstance().show(MainMenu.getInstance());
        }
    }
}

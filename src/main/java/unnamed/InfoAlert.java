/*
 * Shows an info alert that stays until the user acts. Exit or the default dismiss command quits
 * the application, and Links asks the platform to open a web page. The constructor is private, so
 * getInstance is the only way to obtain the alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class InfoAlert extends Alert implements CommandListener {
    private static InfoAlert instance;

    private Command exitCommand;
    private Command linksCommand;

    public static InfoAlert getInstance() {
        if (instance == null) {
            instance = new InfoAlert();
        }

        return instance;
    }

    private InfoAlert() {
        super("Info", "Info ", null, AlertType.INFO);
        // FOREVER keeps the alert up until a command is chosen instead of letting it time out.
        setTimeout(Alert.FOREVER);

        exitCommand = new Command("Exit", Command.EXIT, 0);
        linksCommand = new Command("Links", Command.OK, 0);

        addCommand(exitCommand);
        addCommand(linksCommand);

        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if ((c == exitCommand) || (c == Alert.DISMISS_COMMAND)) {
            spyScan.getInstance().exitApp();
        } else if (c == linksCommand) {
            try {
                // A failed platform request is ignored and nothing else happens.
                spyScan.getInstance().platformRequest("http://portal.example");
            } catch (Exception e) {
            }
        }
    }
}

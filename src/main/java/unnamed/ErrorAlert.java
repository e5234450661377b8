/*
 * A single modal alert for fatal errors. It stays until dismissed, and both its Exit command and
 * the default dismiss command end the application.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ErrorAlert extends Alert implements CommandListener {

	// Self reference
	private static ErrorAlert instance;
	// Commands
	private Command exitCommand;

	/**
	 * Retrieves Instance
	 */
	public static ErrorAlert getInstance() {
		if (null == instance) {
			instance = new ErrorAlert();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private ErrorAlert() {
		super("Error", "Error DB. ", null, AlertType.INFO);
		setTimeout(Alert.FOREVER);

		exitCommand = new Command("Exit", Command.EXIT, 0);
		addCommand(exitCommand);
		setCommandListener(this);
	}

	/**
	 * exit command or DISMISS_COMMAND
	 */
	public final void commandAction(Command c, Displayable s) {
		// DISMISS_COMMAND is handled as well, so any way of closing the alert exits the MIDlet
		// rather than returning to a screen.
		if (c == exitCommand || c == Alert.DISMISS_COMMAND) {
			spyScan.getInstance().exitApp();
		}
	}
}

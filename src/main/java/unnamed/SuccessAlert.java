/*
 * A single informational alert that stays until dismissed and then returns to a screen chosen by
 * the caller, or to the main menu when none was set. Callers set the return screen, title and text
 * before showing it.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SuccessAlert extends Alert implements CommandListener {

	// Self reference
	private static SuccessAlert instance;
	// Commands
	private Command backCommand;
	/**
	 * This is kept between uses of the shared alert, so a caller that skips setReturnScreen
	 * returns to whichever screen the previous caller set.
	 */
	private Displayable returnScreen;

	/**
	 * Retrieves Instance
	 */
	public static SuccessAlert getInstance() {
		if (null == instance) {
			instance = new SuccessAlert();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	private SuccessAlert() {
		super("Info", "Device already in Database", null, AlertType.INFO);
		setTimeout(Alert.FOREVER);

		backCommand = new Command("Back", Command.BACK, 0);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * back command or DISMISS_COMMAND
	 */
	public final void commandAction(Command c, Displayable s) {
		if (c == backCommand || c == Alert.DISMISS_COMMAND) {
			// if return screen is not set, use Main Menu
			if (returnScreen == null) {
				spyScan.getInstance().show(MainMenu.getInstance());
			} else {
				spyScan.getInstance().show(returnScreen);
			}
		}
	}

	/**
	 * User should set return Screen
	 */
	public final void setReturnScreen(Displayable d) {
		returnScreen = d;
	}
}

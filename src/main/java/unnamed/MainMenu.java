/*
 * Builds the application's main list of four scan and link entries plus its commands, and
 * dispatches each choice. The three scan entries share one pattern: clear the last results, show a
 * progress screen, then run that screen's run() on a new thread so scanning does not block the UI
 * thread. An Unlock command is added only when RecordCounter's recordValue is zero at
 * construction, and the value is checked again when Unlock is chosen. The link entries hand a web
 * address to the platform.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener {

	private static MainMenu instance;
	/**
	 * Keeps only the most recently started scan thread; a new scan replaces the reference without
	 * stopping the previous thread.
	 */
	private Thread worker;

	private Command exitCommand, infoCommand, coolLinksCommand, lastScanCommand, devicesCommand, unlockCommand;

	public static MainMenu getInstance() {
		if (instance == null) {
			instance = new MainMenu();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	public MainMenu() {
		super("SpyScan", List.IMPLICIT);
		instance = this;

		append("Single Scan", null);
		append("Auto Scan", null);
        append("Alert Scan", null);
		append("Great links", null);

		exitCommand = new Command("Exit", Command.EXIT, 1);
		infoCommand = new Command("Info", Command.OK, 3);
		coolLinksCommand = new Command("Cool links", Command.OK, 7);
		lastScanCommand = new Command("Last Scan", Command.OK, 5);
		devicesCommand = new Command("Devices", Command.OK, 4);

		RecordCounter d = RecordCounter.getInstance();
		int code = d.recordValue;
		// The menu is built once, so a later unlock does not remove this command; commandAction
		// re-reads the value to cover that case.
		if (code == 0) {
			unlockCommand = new Command("Unlock", Command.OK, 6);
			addCommand(unlockCommand);
		}
		
		addCommand(exitCommand);
		addCommand(infoCommand);
		addCommand(coolLinksCommand);
		addCommand(lastScanCommand);
		addCommand(devicesCommand);
		setCommandListener(this);
	}

	/**
	 * Command manager
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			spyScan.getInstance().exitApp();

		} else if (c == coolLinksCommand) {
			 try {
				// A failed platform request is ignored, and the menu stays on screen.
				spyScan.getInstance().platformRequest("http://ads.example/ads.php?id=spyU");
			 } catch (IOException e) {}
			
		} else if (c == infoCommand) {
			spyScan.getInstance().show(HelpForm.getInstance());

		} else if (c == lastScanCommand) {
			DeviceListScreen.getInstance().setReturnScreen(this);
			spyScan.getInstance().show(DeviceListScreen.getInstance());

		} else if (c == devicesCommand) {
			spyScan.getInstance().show(DeviceListForm.getInstance());

		} else if (c == unlockCommand) {
				RecordCounter d1 = RecordCounter.getInstance();
				int code = d1.recordValue;
				if (code == 0) {
					UnlockForm.getInstance();
					spyScan.getInstance().show(UnlockForm.getInstance());
				} else {
					SuccessAlert.getInstance().setReturnScreen(this);
					SuccessAlert.getInstance().setTitle("Already Unlocked");
					SuccessAlert.getInstance().setString("This Applications has been already unlocked !");
					spyScan.getInstance().show(SuccessAlert.getInstance());
				}
		} else if (c == List.SELECT_COMMAND) {
			// The index follows the append order in the constructor: 0 single scan, 1 auto scan, 2
			// alert scan, 3 links.
			switch (getSelectedIndex()) {
			case 0: // single scan
				// deleteAll in List and clearCache
				DeviceListScreen.getInstance().deleteAll();
				CacheVector.getInstance().removeAllElements();
				// Show progress screen
				spyScan.getInstance().show(DetectScreen.getInstance());
				// The thread starts after the screen is shown, so the progress form is current
				// while run() resets and fills it.
				worker = new Thread(DetectScreen.getInstance());
				// Start scanning
				worker.start();
                break;
			case 1: // Auto scan
				DeviceListScreen.getInstance().deleteAll();
				CacheVector.getInstance().removeAllElements();
				spyScan.getInstance().show(AutoScanForm.getInstance());
				worker = new Thread(AutoScanForm.getInstance());
				worker.start();
                break;
            case 2: // Alert Scan
				DeviceListScreen.getInstance().deleteAll();
				CacheVector.getInstance().removeAllElements();
				spyScan.getInstance().show(AlertDetectScreen.getInstance());
				worker = new Thread(AlertDetectScreen.getInstance());
				worker.start();
                break;
			case 3: // Great links
				try {
					 spyScan.getInstance().platformRequest("http://links.example/sites.php");
				 } catch (IOException e) {}
				 break;
			}
		}
	}
}

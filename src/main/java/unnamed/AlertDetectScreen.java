/*
 * Runs a repeating Bluetooth inquiry loop on a worker thread while an indefinite gauge spins,
 * until Stop or Back sets the stopped flag. run() puts the shared DeviceScanner in mode 2 and,
 * checking every two seconds, starts a new inquiry whenever the scanner reports readyToScan. After
 * the loop, an inquiry still in progress is cancelled. Unless Back was pressed, the size of
 * CacheVector then decides between the device list and a "No device found" message.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class AlertDetectScreen extends Form implements Runnable,
		CommandListener {

	// Self reference
	private static AlertDetectScreen instance;
	// Other variables
	private Command backCommand, stopCommand;
	private Gauge gauge;
	/**
	 * stopped ends the loop in run(); backPressed tells run() not to change screens afterwards,
	 * because Back has already shown the main menu.
	 */
	private boolean stopped = false, backPressed = false;

	/**
	 * Retrieves class Instance
	 */
	public static AlertDetectScreen getInstance() {
		if (null == instance) {
			instance = new AlertDetectScreen();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	public AlertDetectScreen() {
		super("Alert Detecting...");
		instance = this;

		backCommand = new Command("Back", Command.BACK, 3);
		stopCommand = new Command("Stop", Command.OK, 2);

		gauge = new Gauge("", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);

		this.addCommand(backCommand);
		this.addCommand(stopCommand);
		this.setCommandListener(this);
	}

	/**
	 * Command manager
	 */
	public final void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			backPressed = true;
			if (!stopped) {
				append("Stopping...");
				stopped = true;
				// The pause gives the worker thread, which sleeps two seconds per pass, some time
				// to see stopped before the menu is shown.
				try {
					// 0.7 sec wait
					Thread.sleep(700);
				} catch (Exception e) {}
			}
			spyScan.getInstance().show(MainMenu.getInstance());

		} else if (c == stopCommand) {
				DeviceListScreen.getInstance().setReturnScreen(MainMenu.getInstance());
				DeviceListScreen.getInstance().setTitle("Devices Found");
				// Only the flag is set here; run() sees it on its next pass, cancels any running
				// inquiry and picks the result screen.
				stopped = true;
		}
	}

	/**
	 * Thread worker
	 */
	public final void run() {
		stopped = false;
		deleteAll();
		append(gauge);

		DeviceScanner.getInstance().readyToScan = true;
		DeviceScanner.getInstance().setMode(2);
		// Cleared here so that a Back press from an earlier run does not suppress this run's
		// result screen.
		backPressed = false;

		while (!stopped) {

			// Scan
			if (DeviceScanner.getInstance().readyToScan) {
				DeviceScanner.getInstance().readyToScan = false;
				DeviceScanner.getInstance().startInquiry();
			}

			try {
				// 2 sec wait
				Thread.sleep(2000);
			} catch (Exception e) {
			}
		}

		// A false readyToScan means the last inquiry started in the loop has not reported
		// completion, so it is cancelled here.
		if (!DeviceScanner.getInstance().readyToScan) {
			DeviceScanner.getInstance().cancelInquiry();
		}
		if (!backPressed) {
			if (CacheVector.getInstance().size() > 0) {
				spyScan.getInstance().show(DeviceListScreen.getInstance());
			} else {
				deleteAll();
				append("No device found");
			}
		}
	}
}

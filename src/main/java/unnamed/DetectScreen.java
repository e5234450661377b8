/*
 * Performs one Bluetooth inquiry on a worker thread with an indefinite gauge, then shows the
 * devices found. run() puts the shared DeviceScanner in mode 0, clears readyToScan and starts the
 * inquiry. It then polls every half second until readyToScan is true again, set either by the
 * scanner or by a command handler here. Back sets stopped so that run() leaves the main menu in
 * place. Stop only cancels the inquiry, which lets run() show the list or "No device found".
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class DetectScreen extends Form implements Runnable,
		CommandListener {

	private static DetectScreen instance;

	private Command backCommand, stopCommand;
	private Gauge gauge;
	/**
	 * Set only by Back; it keeps run() from replacing the main menu with a result screen.
	 */
	private boolean stopped = false;

	/**
	 * Retrieves class Instance
	 */
	public static DetectScreen getInstance() {
		if (null == instance) {
			instance = new DetectScreen();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	public DetectScreen() {
		super("Detecting...");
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
			stopped = true;
			if (!DeviceScanner.getInstance().readyToScan) {
				append("Stopping...");
				DeviceScanner.getInstance().cancelInquiry();
                // Setting the flag here releases run()'s polling loop without waiting for the
                // scanner to set it.
                DeviceScanner.getInstance().readyToScan = true;
                try {
					// 0.5 sec wait
					Thread.sleep(500);
				} catch (Exception e) {}
			}
			spyScan.getInstance().show(MainMenu.getInstance());
		} else if (c == stopCommand) {
			if (!DeviceScanner.getInstance().readyToScan) {
				DeviceListScreen.getInstance().setReturnScreen(MainMenu.getInstance());
				DeviceListScreen.getInstance().setTitle("Devices Found");
				DeviceScanner.getInstance().cancelInquiry();
                DeviceScanner.getInstance().readyToScan = true;
			}
		}
	}

	/**
	 * Thread worker
	 */
	public final void run() {
		stopped = false;
		deleteAll();
		append(gauge);

		DeviceScanner.getInstance().setMode(0);
		// Cleared before startInquiry() so the polling loop below waits for this inquiry rather
		// than exiting on a stale true value.
		DeviceScanner.getInstance().readyToScan = false;
		DeviceScanner.getInstance().startInquiry();

		while (!DeviceScanner.getInstance().readyToScan) {
			try {
				// 0.5 sec wait
				Thread.sleep(500);
			} catch (Exception e) {
			}
		}
		if (!stopped) {
			if (CacheVector.getInstance().size() > 0) {
				DeviceListScreen.getInstance().setReturnScreen(MainMenu.getInstance());
				DeviceListScreen.getInstance().setTitle("Devices Found");
				spyScan.getInstance().show(DeviceListScreen.getInstance());
			} else {
				deleteAll();
				append("No device found");
			}
		}
	}
}

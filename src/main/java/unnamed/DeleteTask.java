/*
 * Shows a "deleting device..." progress form, reloads the device list form on the worker thread,
 * waits half a second and then returns to that list; Back returns to it at once.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class DeleteTask extends Form implements Runnable, CommandListener {

	private static DeleteTask instance;

	// Other variables
	private Command backCommand;
	private Gauge gauge;

	/**
	 * Retrieves class Instance
	 */
	public static DeleteTask getInstance() {
		if (null == instance) {
			instance = new DeleteTask();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	public DeleteTask() {
		super("Wait please");
		instance = this;

		backCommand = new Command("Back", Command.BACK, 3);
		gauge = new Gauge("", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);

		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Command manager
	 */
	public final void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			spyScan.getInstance().show(DeviceListForm.getInstance());
		}
	}

	/**
	 * Thread worker
	 */
	public final void run() {
		// Clearing first matters because the shared gauge cannot be appended while it is already
		// in the form, and repeated runs would otherwise stack text.
		deleteAll();
		append("deleting device...");
		append(gauge);

		// reloadList() runs before the pause, so the list is already rebuilt when it is shown.
		DeviceListForm.getInstance().reloadList();
		try {
			// 0.5 sec wait
			Thread.sleep(500);
		} catch (Exception e) {}

		spyScan.getInstance().show(DeviceListForm.getInstance());
	}
}

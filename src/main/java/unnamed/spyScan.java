package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * This class starts application. If the record store is empty, sets it up.
 * Also, it checks for Bluetooth API support
 */
public class spyScan extends MIDlet {

	// self reference
	private static spyScan instance = null;

	// generate random or zeroId
	private RandomIdBytes random;

	public final void show(Displayable d) {
		Display.getDisplay(this).setCurrent(d);
	}

	/**
	 * Retrieve MIDlet instance
	 */
	public static spyScan getInstance() {
		// This returns null until the platform has constructed the MIDlet. Every screen singleton
		// depends on it through show().
		return instance;
	}

	/**
	 * Terminate application
	 */
	public final void exitApp() {
		// destroyApp is empty, so exiting saves nothing. notifyDestroyed then ends the MIDlet.
		destroyApp(false);
		notifyDestroyed();
	}

	/**
	 * Constructor
	 */
	public spyScan() {
		instance = this;
		random = new RandomIdBytes();
	}

	protected void destroyApp(boolean arg0) {
	}

	protected void pauseApp() {
	}

	/**
	 * When application starts, save randomID
	 */
	protected void startApp() {

		try {
			// Check for Bluetooth API support
			Class.forName("javax.bluetooth.LocalDevice");

			// Connect and create new Record
			try {
				RubricaStore.getInstance().openStore();
				// if the store is empty, save a random id and a zero id
				if (RubricaStore.getInstance().getRecordCount() == 0) {
					RubricaStore.getInstance().addRecord(random.randomBytes());
					RubricaStore.getInstance().addRecord(RandomIdBytes.zeroBytes());
				}
			} catch (IOException e) {
				ErrorAlert.getInstance().setString("" + e);
				spyScan.getInstance().show(ErrorAlert.getInstance());
				// The error alert exits when dismissed, so no other screen replaces it
				return;
			} finally {
				RubricaStore.getInstance().closeStore();
			}

			RecordCounter d = RecordCounter.getInstance();
			// loadValue runs after the store has been closed, so it must open the store itself.
			d.loadValue();
			int code = d.recordValue;
			// Only the value 1 opens the main menu. Every other value, including 0, shows the
			// advice form first.
			if (code == 1) {
				spyScan.getInstance().show(MainMenu.getInstance());
			} else {
				spyScan.getInstance().show(AdviceForm.getInstance());
			}
		} catch (Exception e) {
			InfoAlert.getInstance().setTitle("Bluetooth Error");
			InfoAlert.getInstance().setString("Your Mobile Phone is not supported\n\nwww.product.example");
			spyScan.getInstance().show(InfoAlert.getInstance());
		}
	}
}

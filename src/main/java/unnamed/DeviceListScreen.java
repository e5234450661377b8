package unnamed;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Here we have devices list. Only that discovered from last scan
 */
public final class DeviceListScreen extends List implements CommandListener {

	// Self instance
	private static DeviceListScreen instance;

	// Holds a reference of selected device
	private RemoteDevice selectedDevice;

	// To set return screen
	private Displayable returnScreen;

	// Commands
	private Command backCommand, selectCommand;

	// an icon
	public Image icon;

	/**
	 * Retrieves class Instance
	 */
	public static DeviceListScreen getInstance() {
		if (null == instance) {
			instance = new DeviceListScreen();
		}
		return instance;
	}

	/**
	 * Constructor
	 */
	public DeviceListScreen() {
		super("Device List", List.IMPLICIT);
		instance = this;

		try {
			// If the icon fails to load, it stays null. The screen is still built, but an error
			// alert is shown during construction.
			icon = Image.createImage("/is.png");
		} catch (Exception e) {
			e.printStackTrace();
			ErrorAlert.getInstance().setString("Can't load image " + e);
			spyScan.getInstance().show(ErrorAlert.getInstance());
		}

		backCommand = new Command("Back", Command.BACK, 3);
		selectCommand = new Command("Select", Command.OK, 1);
		addCommand(backCommand);
		addCommand(selectCommand);
		setCommandListener(this);
	}

	/**
	 * Command manager
	 */
	public final void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			// returnScreen must be set before Back is used, because show() receives it exactly as
			// it is, including null.
			spyScan.getInstance().show(returnScreen);

		} else if (getSelectedIndex() < 0) {
			// An empty list has no selected device

		} else if (c == List.SELECT_COMMAND || c == selectCommand) {
			// get selected item from in-class list
			int index = getSelectedIndex();
			try {
				// Retrieve selected device from cacheVector
				selectedDevice = (RemoteDevice) CacheVector.getInstance().elementAt(index);
				// if device is unknown, add it, if it is not
				if (getImage(index) == null) {
					DeviceSelector.getInstance().setIndex(index);
					DeviceSelector.getInstance().setPrevious(this);
					// The selector fields are filled before the screen is shown, so the user sees
					// the device's list label and Bluetooth address.
					DeviceSelector.getInstance().nameField.setString(this.getString(index));
					DeviceSelector.getInstance().idField.setString(selectedDevice.getBluetoothAddress());

					spyScan.getInstance().show(DeviceSelector.getInstance());
				} else {
					SuccessAlert.getInstance().setReturnScreen(this);
					SuccessAlert.getInstance().setTitle("Device Info");
					SuccessAlert.getInstance().setString("This Device is already in Database");
					spyScan.getInstance().show(SuccessAlert.getInstance());
				}
			} catch (Exception e) {
				e.printStackTrace();
				ErrorAlert.getInstance().setString("Service error " + e);
				spyScan.getInstance().show(ErrorAlert.getInstance());
			}
		}
	}

	public final void setReturnScreen(Displayable d) {
		returnScreen = d;
	}
}

/*
 * Form for saving a device record with a name, an ID and an alert choice into ScanDeviceStore.
 * Save serializes the fields, adds the record and may rename one row of DeviceListScreen. It then
 * shows SendTask and runs it on a new thread, which reloads DeviceListForm and returns to the
 * screen given to setPrevious. Back returns to that previous screen, or to DeviceListForm when
 * none was set. Callers set previous and index before showing the form, since index picks the list
 * row to update.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class DeviceSelector extends Form implements CommandListener {
    private static DeviceSelector instance;

    private Command backCommand;
    private Command saveCommand;
    public TextField nameField;
    public TextField idField;
    private ChoiceGroup alertChoice;
    private static String[] alertOptions = { "No", "Yes" };
    private Displayable previous;
    /**
     * Row of DeviceListScreen to rename after a save; starts at 0, and values of 101 or more skip
     * the update.
     */
    private int index = 0;
    private Thread saveThread;

    public static DeviceSelector getInstance() {
        if (instance == null) {
            instance = new DeviceSelector();
        }

        return instance;
    }

    public DeviceSelector() {
        super("Add new");

        instance = this;

        nameField = new TextField("Name", "", 50, TextField.ANY);
        idField = new TextField("ID", "", 20, TextField.ANY);
        alertChoice = new ChoiceGroup("Alert", Choice.POPUP, alertOptions,
                null);
        backCommand = new Command("Back", Command.BACK, 2);
        saveCommand = new Command("Save", Command.OK, 0);

        addCommand(backCommand);
        addCommand(saveCommand);
        append(nameField);
        append(idField);
        append(alertChoice);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            if (previous == null) {
                spyScan.getInstance().show(DeviceListForm.getInstance());
            } else {
                spyScan.getInstance().show(previous);
            }
        } else if (c == saveCommand) {
            ScanDeviceStore.getInstance().openStore();

            RecordCounter republican_candy;
            republican_candy = RecordCounter.getInstance();

            // With a zero counter value only one record may be saved
            if ((republican_candy.recordValue == 0) &&
                    (ScanDeviceStore.getInstance().getRecordCount() >= 1)) {
                UnlockForm.getInstance();
                spyScan.getInstance().show(UnlockForm.getInstance());

                // Closed here because the store was opened before the limit check.
                ScanDeviceStore.getInstance().closeStore();
            } else {
                try {
                    // serializeRecord runs outside the inner try, so only addRecord is covered by
                    // the closing finally.
                    byte[] data = serializeRecord();

                    // A failed addRecord goes to the error alert below, after the store is
                    // closed.
                    try {
                        ScanDeviceStore.getInstance().store.addRecord(data, 0,
                            data.length);
                    } finally {
                        ScanDeviceStore.getInstance().closeStore();
                    }

                    // Index 101 means the save did not come from the scan list, so no row is updated.
                    if (index < 101) {
                        // Example: with index 3 and name "Car", row 3 of the scan list becomes
                        // "Car" with the list's icon.
                        DeviceListScreen.getInstance()
                                        .set(index, nameField.getString(),
                            DeviceListScreen.getInstance().icon);
                    }

                    // previous is passed on, so after reloading SendTask returns to the same
                    // screen; null sends it to DeviceListForm.
                    SendTask.getInstance().setNext(previous);
                    spyScan.getInstance().show(SendTask.getInstance());
                    saveThread = new Thread(SendTask.getInstance());
                    saveThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorAlert.getInstance()
                              .setString("Service error " + e);
                    spyScan.getInstance().show(ErrorAlert.getInstance());
                }
            }
        }
    }

    /**
     * Writes the layout that DeviceScanner reads back: UTF name, UTF ID, int alert index. An empty
     * name is stored as "device". Example: name "", ID "7" and Alert Yes write "device", "7" and
     * then 1.
     */
    private byte[] serializeRecord() throws IOException {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] data = null;

        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            if (nameField.getString().length() < 1) {
                dos.writeUTF("device");
            } else {
                dos.writeUTF(nameField.getString());
            }

            dos.writeUTF(idField.getString());
            dos.writeInt(alertChoice.getSelectedIndex());

            data = baos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }

            if (baos != null) {
                baos.close();
            }
        }

        return data;
    }

    public final void setPrevious(Displayable previous) {
        this.previous = previous;
    }

    public final void setIndex(int x) {
        index = x;
    }
}

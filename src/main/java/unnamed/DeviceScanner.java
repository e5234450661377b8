/*
 * Receives Bluetooth discovery callbacks and turns each newly seen device into a line on the
 * device list and on the screen for the current scan mode. Found devices are kept in the shared
 * CacheVector. Each new device is looked up in ScanDeviceStore with an AddressFilter: a saved
 * record supplies the stored name and the icon, otherwise the device's friendly name or "Unknown"
 * is shown. setMode picks the target screen: 0 for DetectScreen, 1 for AutoScanForm, 2 for
 * AlertDetectScreen, which lists only saved devices with a positive alert flag. startInquiry
 * begins a general inquiry, and inquiryCompleted sets readyToScan true after a normal completion.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;

public final class DeviceScanner implements  DiscoveryListener {
    private static DeviceScanner instance;

    private RemoteDevice currentDevice;
    private RecordEnumeration records;
    private AddressFilter filter;
    /**
     * Loop counter kept as a field and reset by every deviceDiscovered call.
     */
    private int index;
    private DiscoveryAgent agent;
    private Image icon;
    private int recordId;
    /**
     * Read and cleared by scan loops; only a normal inquiry completion sets it back to true, so a
     * terminated or failed inquiry leaves it false.
     */
    public boolean readyToScan = true;
    private int matchCount = 0;
    private int mode = 0;
    private int deviceCount = 0;


    public static DeviceScanner getInstance() {
        if (instance == null) {
            instance = new DeviceScanner();
        }

        return instance;
    }

    /**
     * Registers itself as the shared instance; if Bluetooth is off, agent stays null and
     * startInquiry then returns false.
     */
    public DeviceScanner() {
        instance = this;

        try {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            icon = Image.createImage("/is.png");

        } catch (Exception e) {
            e.printStackTrace();
            ErrorAlert.getInstance().setString("Activate Bluetooth " + e);
            spyScan.getInstance().show(ErrorAlert.getInstance());
        }
    }

    public final void deviceDiscovered(RemoteDevice device, DeviceClass dc) {
        // Counts cached devices whose address occurs in the new device's address; any match means
        // it was already handled.
        matchCount = 0;
        deviceCount = CacheVector.getInstance().size();

        // Once the cache holds 101 or more devices, further discoveries are ignored.
        if (deviceCount > 100)
            return;

        for (index = 0;
            index <= (deviceCount - 1);
            index++) {
            currentDevice = (RemoteDevice) CacheVector.getInstance()
                                                      .elementAt(index);

            if (device.getBluetoothAddress().indexOf(currentDevice.getBluetoothAddress()) >= 0) {
                matchCount++;
            }
        }

        if (matchCount != 0) {
            return;
        }

        //add to Vector
        CacheVector.getInstance().addElement(device);

        //check if is on sitting store
        try {
            // If opening or enumerating fails, the error alert is shown and the device is not listed.
            ScanDeviceStore.getInstance().openStore();
            currentDevice = device;
            filter = new AddressFilter(currentDevice.getBluetoothAddress());
            records = ScanDeviceStore.getInstance().store.enumerateRecords(filter,
                    null, false);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorAlert.getInstance().setString("Service error " + e);
            spyScan.getInstance().show(ErrorAlert.getInstance());
            return;
        }

        // In modes 0 and 1 a saved device shows its stored name with the icon, and an unsaved one
        // shows its friendly name or "Unknown" without an icon.
        if (mode == 0) {
            //show found device
            if (records.numRecords() > 0) {
                try {
                    recordId = records.nextRecordId();
                    DeviceListScreen.getInstance()
                                    .append(readName(ScanDeviceStore.getInstance()
                                                                    .readRecord(
                                    recordId)), icon);
                    DetectScreen.getInstance()
                                .append(readName(ScanDeviceStore.getInstance()
                                                                .readRecord(
                                recordId)) + "\n");
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorAlert.getInstance().setString("Service error " + e);
                    spyScan.getInstance().show(ErrorAlert.getInstance());
                }
            } else {
                try {
                    if (currentDevice.getFriendlyName(false).length() > 0) {
                        DeviceListScreen.getInstance()
                                        .append(currentDevice.getFriendlyName(
                                false), null);
                        DetectScreen.getInstance()
                                    .append(currentDevice.getFriendlyName(false) +
                            "\n");
                    } else {
                        DeviceListScreen.getInstance().append("Unknown", null);
                        DetectScreen.getInstance().append("Unknown\n");
                    }
                } catch (Exception e) {
                    DeviceListScreen.getInstance().append("Unknown", null);
                    DetectScreen.getInstance().append("Unknown\n");
                }
            }
        } else if (mode == 1) {
            if (records.numRecords() > 0) {
                try {
                    recordId = records.nextRecordId();
                    DeviceListScreen.getInstance()
                                    .append(readName(ScanDeviceStore.getInstance()
                                                                    .readRecord(
                                    recordId)), icon);
                    AutoScanForm.getInstance()
                                .append(readName(ScanDeviceStore.getInstance()
                                                                .readRecord(
                                recordId)) + "\n");
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorAlert.getInstance().setString("Service error " + e);
                    spyScan.getInstance().show(ErrorAlert.getInstance());
                }
            } else {
                try {
                    if (currentDevice.getFriendlyName(false).length() > 0) {
                        DeviceListScreen.getInstance()
                                        .append(currentDevice.getFriendlyName(
                                false), null);
                        AutoScanForm.getInstance()
                                    .append(currentDevice.getFriendlyName(false) +
                            "\n");
                    } else {
                        DeviceListScreen.getInstance().append("Unknown", null);
                        AutoScanForm.getInstance().append("Unknown\n");
                    }
                } catch (Exception e) {
                    DeviceListScreen.getInstance().append("Unknown", null);
                    AutoScanForm.getInstance().append("Unknown\n");
                }
            }
        } else if (mode == 2) {
            // In alert mode, unsaved devices and saved ones whose flag is 0 or less are not
            // listed.
            if (records.numRecords() > 0) {
                try {
                    recordId = records.nextRecordId();
                    int alertFlag = readAlertFlag(ScanDeviceStore.getInstance()
                                                          .readRecord(recordId));

                    if (alertFlag > 0) {
                        DeviceListScreen.getInstance()
                                        .append(readName(ScanDeviceStore.getInstance()
                                                                        .readRecord(
                                        recordId)), icon);
                        AlertDetectScreen.getInstance()
                                         .append(readName(ScanDeviceStore.getInstance()
                                                                         .readRecord(
                                        recordId)) + "\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorAlert.getInstance().setString("Service error " + e);
                    spyScan.getInstance().show(ErrorAlert.getInstance());
                }
            }

            // The store is closed here only in mode 2.
            ScanDeviceStore.getInstance().closeStore();
        }
    }

    public final void inquiryCompleted(int status) {
        if (status == DiscoveryListener.INQUIRY_COMPLETED) {
            // Other statuses leave readyToScan false, and AutoScanForm then treats the inquiry as
            // still running.
            readyToScan = true;
        }
    }

    /**
     * Service search is not used; these empty methods are required by DiscoveryListener.
     */
    public final void servicesDiscovered(int transId, ServiceRecord[] servRecord) {
    }

    public final void serviceSearchCompleted(int transId, int respCode) {
    }

    /**
     * Returns false when the call throws, including when agent is null.
     */
    public final boolean startInquiry() {
        boolean result = false;

        try {
            result = agent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Unlike startInquiry, this lets exceptions propagate, including when agent is null.
     */
    public final boolean cancelInquiry() {
        return agent.cancelInquiry(this);
    }

    /**
     * A record begins with a writeUTF name, as serializeRecord writes it, so one readUTF returns
     * the name. A short or malformed record throws IOException.
     */
    private static String readName(byte[] data) throws IOException {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            bais = new ByteArrayInputStream(data);

            dis = new DataInputStream(bais);

            // Read the name
            return dis.readUTF();
        } finally {
            if (dis != null) {
                dis.close();
            }

            if (bais != null) {
                bais.close();
            }
        }
    }

    /**
     * Skips the name and ID strings and returns the int after them, which is the Alert choice
     * index: 0 for No, 1 for Yes.
     */
    private static int readAlertFlag(byte[] data) throws IOException {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            // Read the name
            String name = dis.readUTF();
            // Read the ID
            String id = dis.readUTF();
            // Read the alert flag
            int alertFlag = dis.readInt();

            return alertFlag;
        } finally {
            if (dis != null) {
                dis.close();
            }

            if (bais != null) {
                bais.close();
            }
        }
    }

    /**
     * For a mode other than 0, 1 or 2, deviceDiscovered still caches the device and opens the
     * store, but lists nothing.
     */
    public final void setMode(int m) {
        mode = m;
    }

}

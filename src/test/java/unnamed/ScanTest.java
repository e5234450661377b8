package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Two emulated devices in range; the jobs run in name order on one phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScanTest {
    /**
     * Two devices are in range. The tests share one MIDlet and its record store, so each test
     * relies on the state left by the ones before it.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.bluetooth(2);
        Phone.start();
        Phone.waitForScreen(AdviceForm.class, 10);
    }

    /**
     * Joins the text of the StringItems only, skipping other items. The scan screens end each name
     * with "\n", so splitting the text counts the names.
     */
    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText());
            }
        }
        return text.toString();
    }

    @Test
    public void a_singleScanListsBothDevicesByName() throws Exception {
        Phone.menu();
        Phone.choose(0);
        // "a\nb\n".split("\n") has length 2, because trailing empty strings are dropped.
        Phone.waitFor(() -> text(DetectScreen.getInstance()).split("\n").length == 2, 30);
        String names = text(DetectScreen.getInstance());
        assertTrue(names, names.matches("EmuDevice\\w+\nEmuDevice\\w+\n"));
        DeviceListScreen found = Phone.waitForScreen(DeviceListScreen.class, 30);
        assertEquals("Devices Found", found.getTitle());
        assertEquals(2, found.size());
        // The list must show the same names, in the same order, as the scan screen.
        assertEquals(names, found.getString(0) + "\n" + found.getString(1) + "\n");
    }

    @Test
    public void b_lastScanAddsAnUnknownDeviceToTheDatabase() throws Exception {
        Phone.menu();
        Phone.press("Last Scan");
        DeviceListScreen list = Phone.waitForScreen(DeviceListScreen.class, 5);
        String name = list.getString(0);
        // Assumes cache entry 0 is the device shown as list entry 0.
        String address = ((RemoteDevice) CacheVector.getInstance().elementAt(0)).getBluetoothAddress();
        Phone.choose(0);
        DeviceSelector add = Phone.waitForScreen(DeviceSelector.class, 5);
        assertEquals(name, add.nameField.getString());
        assertEquals(address, add.idField.getString());
        ((ChoiceGroup) add.get(2)).setSelectedIndex(1, true); // Alert: Yes
        Phone.press("Save");
        Phone.waitFor(() -> Phone.current() == list, 10);
        assertNotNull(list.getImage(0));
        assertEquals(1, records().size());
        DataInputStream record = records().get(0);
        assertEquals(name, record.readUTF());
        assertEquals(address, record.readUTF());
        assertEquals(1, record.readInt());

        // A device that is already saved brings up an alert instead of the add form.
        Phone.choose(0);
        SuccessAlert info = Phone.waitForScreen(SuccessAlert.class, 5);
        assertEquals("This Device is already in Database", info.getString());
        Phone.press("Back");
        Phone.waitFor(() -> Phone.current() == list, 5);
    }

    @Test
    public void c_lockedAppSavesNoSecondDevice() throws Exception {
        // Continues on the Last Scan list that b_ left on screen. While locked, saving a second
        // device opens UnlockForm and writes nothing.
        Phone.choose(1);
        Phone.waitForScreen(DeviceSelector.class, 5);
        Phone.press("Save");
        Phone.waitForScreen(UnlockForm.class, 5);
        assertEquals(1, records().size());
    }

    @Test
    public void d_alertScanListsOnlyStoredDevicesWithAlertOn() throws Exception {
        RemoteDevice other = (RemoteDevice) CacheVector.getInstance().elementAt(1);
        // The second device is stored with its alert off, so the alert scan must skip it even
        // though it is in range.
        byte[] record = DeviceDbTest.record("Other", other.getBluetoothAddress(), 0); // Alert: No
        RecordStore.openRecordStore("DBscanDev", false).addRecord(record, 0, record.length);
        // Record 0 is the alert-on device saved in b_.
        String alertName = records().get(0).readUTF();

        Phone.menu();
        Phone.choose(2);
        AlertDetectScreen screen = Phone.waitForScreen(AlertDetectScreen.class, 5);
        // Waiting until both devices are discovered means the screen text is final before it is
        // checked.
        Phone.waitFor(() -> CacheVector.getInstance().size() == 2, 30);
        assertEquals(alertName + "\n", text(screen));
        Phone.press("Stop");
        DeviceListScreen found = Phone.waitForScreen(DeviceListScreen.class, 30);
        assertEquals(1, found.size());
        assertEquals(alertName, found.getString(0));
    }

    @Test
    public void e_autoScanStopShowsDevicesAndBackReturnsToMenu() throws Exception {
        Phone.menu();
        Phone.choose(1);
        AutoScanForm scan = Phone.waitForScreen(AutoScanForm.class, 5);
        Phone.waitFor(() -> text(scan).split("\n").length == 2, 30);
        Phone.press("Stop");
        DeviceListScreen found = Phone.waitForScreen(DeviceListScreen.class, 30);
        assertEquals("Devices Found", found.getTitle());
        assertEquals(2, found.size());

        Phone.menu();
        Phone.choose(1);
        Phone.waitForScreen(AutoScanForm.class, 5);
        Phone.press("Back");
        Phone.waitForScreen(MainMenu.class, 5);
        // The 3 s wait checks that the stopped auto scan does not bring its screen back.
        Thread.sleep(3000);
        assertTrue(Phone.current() instanceof MainMenu);
    }

    /** The DBscanDev records in id order. */
    static java.util.List<DataInputStream> records() throws Exception {
        // Opened with create true so that it works before any save has been made.
        RecordStore store = RecordStore.openRecordStore("DBscanDev", true);
        java.util.List<DataInputStream> records = new ArrayList<DataInputStream>();
        // Ids start at 1 and stay below getNextRecordID. Deleted ids throw and are skipped, so
        // list indexes need not match ids.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            try {
                records.add(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))));
            } catch (InvalidRecordIDException deleted) {
            }
        }
        return records;
    }
}

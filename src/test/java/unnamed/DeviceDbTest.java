package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DeviceDbTest {
    /**
     * Builds a record in the layout the tests read back: UTF name, UTF address, then an int alert
     * flag. ScanTest and ScanRulesTest reuse it, so the field order must match the app's reads.
     */
    static byte[] record(String name, String address, int alert) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        out.writeUTF(address);
        out.writeInt(alert);
        return bytes.toByteArray();
    }

    @Test
    public void addUpdateSortAndDeleteDevices() throws Exception {
        Phone.start();
        Phone.menu();
        Phone.press("Devices");
        DeviceListForm list = Phone.waitForScreen(DeviceListForm.class, 5);
        assertEquals(0, list.size());

        Phone.press("Add");
        Phone.waitForScreen(DeviceSelector.class, 5);
        Phone.press("Save"); // empty name
        // Saving returns to the list only after the record is written, so the test waits for both
        // the screen and the new size.
        Phone.waitFor(() -> Phone.current() == list && list.size() == 1, 10);
        assertEquals("device", list.getString(0));
        assertEquals("Devices List", list.getTitle());
        assertEquals("device", ScanTest.records().get(0).readUTF());

        // The store is opened with create false, so it must already exist from the save above. The
        // record is added without the UI and shows only once the next save refills the list.
        RecordStore store = RecordStore.openRecordStore("DBscanDev", false);
        byte[] alpha = record("alpha", "00AA", 0);
        store.addRecord(alpha, 0, alpha.length);
        Phone.press("Update");
        UpdateScreen update = Phone.waitForScreen(UpdateScreen.class, 5);
        assertEquals("device", ((TextField) update.get(0)).getString());
        ((TextField) update.get(0)).setString("zeta");
        Phone.press("Save");
        Phone.waitFor(() -> Phone.current() == list && list.size() == 2, 10);
        // The list is sorted by name, so "alpha" comes first even though it was added later.
        assertEquals("alpha", list.getString(0));
        assertEquals("zeta", list.getString(1));
        // The first record by id now reads "zeta", so Update rewrote that record in place rather
        // than adding one.
        assertEquals("zeta", ScanTest.records().get(0).readUTF());

        // Each Delete removes one entry, and left is the size expected afterwards. It is copied to
        // a final local because the lambda needs one.
        for (int left = 1; left >= 0; left--) {
            Phone.press("Delete");
            final int size = left;
            Phone.waitFor(() -> Phone.current() == list && list.size() == size, 10);
        }
        assertEquals("Empty List", list.getTitle());
        assertEquals(0, ScanTest.records().size());
        // Neither command may throw when the list is empty.
        Phone.press("Update"); // nothing is selected in the empty list
        Phone.press("Delete");
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.bluetooth.RemoteDevice;
import javax.microedition.rms.RecordComparator;

import org.junit.BeforeClass;
import org.junit.Test;

/** No emulated device in range. */
public class ScanRulesTest {
    @BeforeClass
    public static void start() throws Exception {
        // No device is in range. The stack must exist before the MIDlet starts.
        Phone.bluetooth(0);
        Phone.start();
        Phone.waitForScreen(AdviceForm.class, 10);
    }

    @Test
    public void singleScanWithNoDeviceSaysSoAndLeavesAnEmptyLastScan() throws Exception {
        Phone.menu();
        Phone.choose(0);
        Phone.waitFor(() -> ScanTest.text(DetectScreen.getInstance()).equals("No device found"), 30);
        assertTrue(Phone.current() instanceof DetectScreen);
        Phone.menu();
        Phone.press("Last Scan");
        DeviceListScreen last = Phone.waitForScreen(DeviceListScreen.class, 5);
        // Select on an empty list must not change the screen. The 1 s sleep gives a wrong screen
        // change time to happen before the check.
        Phone.press("Select"); // nothing to select
        Thread.sleep(1000);
        assertTrue(Phone.current() == last);
    }

    @Test
    public void scannerSkipsDuplicatesAndStopsPast100Devices() throws Exception {
        DeviceScanner scanner = DeviceScanner.getInstance();
        // deviceDiscovered is called directly, with no real inquiry running.
        scanner.setMode(1);
        scanner.deviceDiscovered(new RemoteDevice("00000000AB01") {}, null);
        // A second report of the same address must not add a second entry.
        scanner.deviceDiscovered(new RemoteDevice("00000000AB01") {}, null);
        assertEquals(1, CacheVector.getInstance().size());
        // Fills the cache to 100 with distinct 12-digit hex addresses. For example, size 1 gives
        // "000000100001".
        while (CacheVector.getInstance().size() < 100) {
            CacheVector.getInstance().addElement(new RemoteDevice(String.format("%012X", 0x100000 + CacheVector.getInstance().size())) {});
        }
        // At 100 entries one more device is still added, making 101, but any after that is
        // dropped.
        scanner.deviceDiscovered(new RemoteDevice("00000000AB02") {}, null);
        scanner.deviceDiscovered(new RemoteDevice("00000000AB03") {}, null);
        assertEquals(101, CacheVector.getInstance().size());
        assertEquals("00000000AB02", ((RemoteDevice) CacheVector.getInstance().lastElement()).getBluetoothAddress());
    }

    @Test
    public void addressFilterIgnoresCaseAndNameOrderSortsRecords() throws Exception {
        byte[] saved = DeviceDbTest.record("phone", "00000000ab01", 1);
        // The saved address is lower case, so the match must ignore case.
        assertTrue(new AddressFilter("00000000AB01").matches(saved));
        assertFalse(new AddressFilter("00000000AB02").matches(saved));

        DeviceRecordFilter order = new DeviceRecordFilter(DeviceListForm.getInstance());
        byte[] alpha = DeviceDbTest.record("alpha", "2", 0);
        assertEquals(RecordComparator.PRECEDES, order.compare(alpha, saved));
        assertEquals(RecordComparator.FOLLOWS, order.compare(saved, alpha));
        // Order depends on the name alone: a different address and alert flag still compare as
        // equivalent.
        assertEquals(RecordComparator.EQUIVALENT, order.compare(alpha, DeviceDbTest.record("alpha", "3", 1)));
    }
}

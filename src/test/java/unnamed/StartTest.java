package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstStartStoresPhoneIdAndZeroUnlockValueAndShowsAdvice() throws Exception {
        Phone.start();
        AdviceForm advice = Phone.waitForScreen(AdviceForm.class, 10);
        assertNotNull(Phone.command(advice, "Exit"));
        assertNotNull(Phone.command(advice, "Continue"));

        RecordStore store = RecordStore.openRecordStore("DBRubrica", false);
        // A first start writes exactly two records: the phone id, then the unlock value.
        assertEquals(2, store.getNumRecords());
        int phoneId = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        // The phone id must fall in 123456..999999, which is always six digits.
        assertTrue("phone id " + phoneId, phoneId >= 123456 && phoneId <= 999999);
        assertEquals(0, new DataInputStream(new ByteArrayInputStream(store.getRecord(2))).readInt());
        store.closeRecordStore();
        assertEquals(0, RecordCounter.getInstance().recordValue);
    }
}

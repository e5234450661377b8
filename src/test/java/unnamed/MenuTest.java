package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * All tests share the one MIDlet started in start(), so they run in name order. d_ ends the
 * MIDlet, so it must sort last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.waitForScreen(AdviceForm.class, 10);
    }

    @Test
    public void a_unlockFormShowsPhoneIdAndRejectsMalformedCodes() throws Exception {
        Phone.menu();
        Phone.press("Unlock");
        UnlockForm form = Phone.waitForScreen(UnlockForm.class, 5);
        RecordStore store = RecordStore.openRecordStore("DBRubrica", false);
        // Record 1 of DBRubrica holds the phone id as an int. The form shows it as its second
        // item.
        int phoneId = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
        assertEquals("" + phoneId, ((StringItem) form.get(1)).getText());

        // Each code must bring up the same alert, and Back must return to the form for the next
        // code.
        for (String code : new String[] {"123456789", "1234567890123", "0000009999"}) {
            ((TextField) form.get(0)).setString(code);
            Phone.press("Unlock");
            WrongCodeAlert alert = Phone.waitForScreen(WrongCodeAlert.class, 5);
            assertEquals("Invalid unlock code", alert.getString());
            Phone.press("Back");
            Phone.waitForScreen(UnlockForm.class, 5);
        }
        // No rejected code may change the unlock value.
        assertEquals(0, RecordCounter.getInstance().recordValue);

        Phone.press("Free Games");
        // The URL reaches the list through the Message listener registered in Phone.start.
        Phone.waitFor(() -> Phone.requests.contains("http://freegames.example/ads.php?id=spyscan"), 5);
    }

    @Test
    public void b_infoShowsHelpAndBackReturnsToMenu() throws Exception {
        Phone.menu();
        Phone.press("Info");
        HelpForm help = Phone.waitForScreen(HelpForm.class, 5);
        assertTrue(((StringItem) help.get(0)).getText().contains("Alert Scan: detect only devices saved"));
        Phone.press("Back");
        Phone.waitForScreen(MainMenu.class, 5);
    }

    @Test
    public void c_linkCommandsHandTheirUrlToThePhone() throws Exception {
        Phone.menu();
        Phone.press("Cool links");
        Phone.waitFor(() -> Phone.requests.contains("http://ads.example/ads.php?id=spyU"), 5);
        Phone.choose(3);
        Phone.waitFor(() -> Phone.requests.contains("http://links.example/sites.php"), 5);
    }

    @Test
    public void d_exitEndsTheMidlet() throws Exception {
        Phone.menu();
        Phone.press("Exit");
        // The test takes a null MIDlet context as the sign that the MIDlet has ended.
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(spyScan.getInstance()) == null, 5);
        assertNull(MIDletBridge.getMIDletContext(spyScan.getInstance()));
    }
}

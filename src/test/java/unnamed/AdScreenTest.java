package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class AdScreenTest {
    @Test
    public void linkServerOneShowsFirstAdCountsItsImpressionAndOpensClickUrl() throws Exception {
        Phone.http("1", Phone.adsFile("11____Visit the first sponsor__1", "12____Second sponsor__1"));
        Phone.start();
        Phone.waitForScreen(AdviceForm.class, 10);
        Phone.press("Continue");
        UnlockCanvas canvas = Phone.waitForScreen(UnlockCanvas.class, 10);

        RecordStore store = RecordStore.openRecordStore("MAD_0_18966", false);
        // After the first ad is shown, record 2 holds its impression, 11-1, and record 1 the user
        // id.
        Phone.waitFor(() -> store.getNumRecords() == 2 && new String(store.getRecord(2)).equals("11-1"), 10);
        assertEquals("user1", new String(store.getRecord(1)));

        Phone.press("Select");
        Phone.waitFor(() -> Phone.requests.size() == 1, 5);
        // The click URL carries the user id, the clicked ad and the pending impressions.
        assertEquals("http://ad.getjar.com/click?userID=user1&version=1.2&clickID=11&imps=11-1", Phone.requests.get(0));

        // Continue is added only later, so the test waits up to 20 s for it.
        Phone.waitFor(() -> Phone.command(canvas, "Continue") != null, 20);
        Phone.press("Continue");
        Phone.waitForScreen(MainMenu.class, 5);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import ads.AdItem;
import ads.AdListener;

public class AdImageTest {
    private static File ads;

    @BeforeClass
    public static void start() throws Exception {
        // The first ad's image can't be served, so the ad screen falls back to the free ad.
        ads = Phone.adsFile("24__http://img.example/missing.png__Missing__1",
                "21__http://img.example/ad.jpg__JPEG__1", "22__http://img.example/ad.png__PNG__1",
                "23__http://img.example/ad.gif__GIF__1");
        // A filled square gives every format some content to encode.
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(5, 5, 10, 10);
        // Each file is written beside the ads file under the name its ad URL ends with.
        for (String format : new String[] {"jpg", "png", "gif"}) {
            ImageIO.write(image, format, new File(ads.getParentFile(), "ad." + format));
        }
        Phone.http("1", ads);
        Phone.start();
    }

    @Test
    public void imageAdsBecomeReadyForJpegPngAndGif() throws Exception {
        for (String format : new String[] {"jpg", "png", "gif"}) {
            String url = "http://img.example/ad." + format;
            AdItem item = new AdItem(21, url, format);
            ImageLoader loader = new ImageLoader(item, PromoCanvas.getInstance(), url, "test");
            // run is called on the test thread, so imageReady is final by the time it returns.
            loader.run();
            assertTrue(format, item.imageReady);
            assertEquals(format, 26, item.getHeight());
        }
    }

    @Test
    public void imageThatCannotBeServedFallsBackToTheFreeAd() throws Exception {
        Phone.waitForScreen(AdviceForm.class, 10);
        Phone.press("Continue");
        UnlockCanvas canvas = Phone.waitForScreen(UnlockCanvas.class, 10);
        long start = System.currentTimeMillis();
        // The ad screen shows the fallback ad with a negative adId.
        Phone.waitFor(() -> ((AdItem) field(canvas, "currentAd")).adId < 0, 20);
        assertTrue(System.currentTimeMillis() - start > 9000); // after the 10 s wait for the image
        Phone.press("Select");
        Phone.waitFor(() -> Phone.requests.size() == 1, 5);
        assertEquals("http://wap.getjar.com", Phone.requests.get(0));
    }

    /**
     * getDeclaredField finds fields declared on the object's own class only, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void repaintingTheLoadingAdStartsNoNewTimerThread() throws Exception {
        AdItem loading = new AdItem(0, "", "Please wait.. Loading..");
        Graphics graphics = Image.createImage(240, 40).getGraphics();
        loading.paint(PromoCanvas.getInstance(), graphics, 2, 4, true);
        // The count is taken after the first paint, so only threads started by repaints raise it.
        long timers = timerThreads();
        for (int i = 0; i < 5; i++) {
            loading.paint(PromoCanvas.getInstance(), graphics, 2, 4, true);
        }
        assertTrue(timerThreads() <= timers);
    }

    private static long timerThreads() {
        // java.util.Timer names its threads Timer-n by default.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void adServerReplyParsing() throws Exception {
        AdListener listener = new AdListener(spyScan.getInstance(), 7, 0, 0);
        Method parse = AdFetchThread.class.getDeclaredMethod("parseResponse", String.class);
        parse.setAccessible(true);
        parse.invoke(new AdFetchThread(7, 18966, "test", "", listener), "userID=u9\nlink=http://ads.example/c?a=1\n"
                + "ad=31__x\nad=32____Good ad__1\nno publisher\nad=33____After__1\n");
        assertEquals("http://ads.example/c?a=1", listener.baseUrl); // split at the first '=' only
        Vector<?> parsed = (Vector<?>) field(listener, "ads");
        assertEquals(1, parsed.size()); // 31 is malformed, 33 comes after "no publisher"
        assertEquals(32, ((AdItem) parsed.elementAt(0)).adId);
        assertEquals("Developer id 7 is not registered", field(listener, "error"));
        // The user id from the reply becomes record 1 of the store for developer 7.
        RecordStore store = RecordStore.openRecordStore("MAD_7_18966", false);
        assertEquals("u9", new String(store.getRecord(1)));

        // With limit 4, the last chunk keeps its remaining separators.
        String[] chunks = AdFetchThread.splitString("1__a__b__c__d", "__", 4);
        assertEquals("c__d", chunks[3]);
        assertEquals(4, chunks.length);
    }

    @Test
    public void impressionRecordReloadsInANewListener() throws Exception {
        // Record 1 is left empty. Record 2 holds impressions as id-count pairs.
        RecordStore store = RecordStore.openRecordStore("MAD_8_18966", true);
        store.addRecord(new byte[0], 0, 0);
        store.addRecord("5-2,6-0,7-1".getBytes(), 0, 11);
        AdListener listener = new AdListener(spyScan.getInstance(), 8, 0, 0);
        // Entries with count 0 are dropped, and the total is 2 + 1 = 3.
        assertEquals("5-2,7-1", listener.serializeImpressions());
        assertEquals(3, listener.getImpressions());
        listener.clearImpressions();
        assertEquals(0, store.getRecordSize(2));
        // The cleared record persists, so a fresh listener loads no impressions.
        assertFalse(new AdListener(spyScan.getInstance(), 8, 0, 0).serializeImpressions().length() > 0);
    }
}

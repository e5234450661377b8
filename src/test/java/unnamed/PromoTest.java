package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PromoTest {
    @Test
    public void linkServerZeroShowsPromoLinksThenContinueLeadsToLockedMenu() throws Exception {
        // HTTP is set up before start so the MIDlet's first request already reaches the local
        // server. Link digit 0 selects the promo screen, and the ads file is empty.
        Phone.http("0", Phone.adsFile());
        Phone.start();
        Phone.waitForScreen(AdviceForm.class, 10);
        Phone.press("Continue");
        PromoCanvas promo = Phone.waitForScreen(PromoCanvas.class, 10);
        assertNull(Phone.command(promo, "Continue"));

        Phone.press("Select");
        Phone.waitFor(() -> Phone.requests.size() == 1, 5);
        // Which link Select opens is not fixed, so any of the three URLs passes.
        assertTrue(Phone.requests.get(0), Arrays.asList("http://btlinks.example/?id=spyscanNEW",
                "http://freegames.example/?id=spyscanNEW", "http://appsite.example/?id=spyscanNEW")
                .contains(Phone.requests.get(0)));

        Phone.waitFor(() -> Phone.command(promo, "Continue") != null, 20);
        assertEquals("Cool links (0)", promo.getTitle());
        Phone.press("Continue");
        MainMenu menu = Phone.waitForScreen(MainMenu.class, 5);
        assertNotNull(Phone.command(menu, "Unlock"));
    }
}

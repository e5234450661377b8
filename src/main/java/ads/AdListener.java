/*
 * Keeps the ad list for one application, chooses the ad to show and counts how often each is
 * shown, saving the counts in a record store. The first getCurrentAd call starts one
 * AdFetchThread, which fills the list through addAd, saveStatus and setError. Until ads arrive the
 * loading ad is shown for up to 30 s, and after that the free ad. Record 1 stores a status string
 * handed back to the fetch thread. Record 2 stores impression counts as id-count pairs, which
 * openClickUrl sends with the click and then clears.
 */
package ads;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AdFetchThread;
import unnamed.ClickCount;

public final class AdListener
{
    private MIDlet midlet;
    private int appId;
    private int siteId;
    private long refreshInterval;
    private Vector ads;
    private int currentIndex;
    private boolean fetching;
    private long startTime;
    private AdItem currentAd;
    private AdItem freeAd;
    private AdItem loadingAd;
    public String baseUrl;
    private boolean opened;
    private RecordStore store;
    private Vector impressions;
    private String error;
    private long lastSwitchTime;
    private String userAgent;

    /**
     * If the store fails to open, store stays null. Every later store access sits inside a try, so
     * nothing is persisted and reads come back empty.
     */
    public AdListener(final MIDlet midlet, final int appId, final int requestedSiteId, final int requestedInterval) {
        this.ads = new Vector();
        this.currentIndex = 0;
        // The free ad has id -1 and the loading ad id 0; openClickUrl and AdItem.paint branch on
        // these ids.
        this.freeAd = new AdItem(-1, "", "Free software");
        this.loadingAd = new AdItem(0, "", "Please wait.. Loading..");
        this.baseUrl = "";
        this.opened = false;
        this.impressions = new Vector();
        this.error = "";
        this.midlet = midlet;
        this.appId = appId;
        this.siteId = 18966;
        // While this stays 0, getCurrentAd never rotates and keeps the first ad.
        this.refreshInterval = 0L;
        try {
            this.store = RecordStore.openRecordStore("MAD_" + appId + "_" + this.siteId, true);
        }
        catch (Exception ex) {}
        this.loadImpressions();
    }

    /**
     * Meant to be called on each paint. fetching is never cleared here, so the fetch thread starts
     * only once and later calls only choose the ad.
     */
    public final AdItem getCurrentAd() {
        if (!this.fetching) {
            this.startTime = System.currentTimeMillis();
            this.fetching = true;
            new AdFetchThread(this.appId, this.siteId, this.getUserAgent(), this.loadStatus(), this).start();
        }
        if (this.ads.size() == 0) {
            // Example: with no error, a call 12 s after the fetch began returns the loading ad. At
            // 30 s, or after any error, it records "No ads found" (kept only if no error came
            // first) and returns the free ad.
            if (this.error.equals("") && System.currentTimeMillis() - this.startTime < 30000L) {
                this.currentAd = this.loadingAd;
            }
            else {
                this.setError("No ads found");
                this.currentAd = this.freeAd;
            }
        }
        else {
            // The first call after ads arrive shows the ad at currentIndex, which is still 0, and
            // counts one impression.
            if (this.lastSwitchTime == 0L) {
                this.lastSwitchTime = System.currentTimeMillis();
                this.currentAd = (AdItem)this.ads.elementAt(this.currentIndex);
                this.recordImpression(this.currentAd.adId);
            }
            else if (this.refreshInterval != 0L && this.lastSwitchTime + this.refreshInterval * 1000L < System.currentTimeMillis()) {
                if (this.currentAd.getType() == 2) {
                    this.currentAd.reset();
                }
                this.currentIndex = (this.currentIndex + 1) % this.ads.size();
                this.lastSwitchTime = System.currentTimeMillis();
                this.currentAd = (AdItem)this.ads.elementAt(this.currentIndex);
                this.recordImpression(this.currentAd.adId);
            }
            // Image ads need manager in drawLoading, for the user agent and the free-ad fallback.
            if (this.currentAd.getType() == 2) {
                this.currentAd.manager = this;
            }
        }
        return this.currentAd;
    }

    /**
     * The loading ad is never opened. The free ad opens a fixed address. A real ad opens baseUrl
     * with its click id and the pending counts, for example "&version=1.2&clickID=7&imps=7-3,9-1"
     * appended.
     */
    public final boolean openClickUrl(final AdItem adItem) {
        if (adItem.adId == 0) {
            return false;
        }
        String url = null;
        if (adItem.adId < 0) {
            url = "http://wap.getjar.com";
        }
        else {
            // opened is set before the request so that recordImpression stops writing counts to
            // the store; any exception in the request sets it back to false.
            this.opened = true;
            url = this.baseUrl + "&version=1.2&clickID=" + adItem.adId;
            final String imps = this.serializeImpressions();
            if (!imps.equals("")) {
                url = url + "&imps=" + imps;
            }
        }
        try {
            // In MIDP, a true result means the MIDlet must exit before the request can run, so it
            // is destroyed here.
            if (this.midlet.platformRequest(url)) {
                this.midlet.notifyDestroyed();
            }
            // Only a real ad's URL carries the pending impressions.
            if (adItem.adId > 0) {
                this.clearImpressions();
            }
        }
        catch (Exception ex) {
            this.opened = false;
        }
        return this.opened;
    }

    /**
     * Tries the application property first, then two system properties, and caches the first
     * non-null value. When all three are null it returns "Unknown" without caching it, so the next
     * call tries again.
     */
    public final String getUserAgent() {
        if (this.userAgent != null) {
            return this.userAgent;
        }
        this.userAgent = this.midlet.getAppProperty("DOWNLOADED_WITH_USER_AGENT");
        if (this.userAgent != null) {
            return this.userAgent;
        }
        this.userAgent = System.getProperty("microedition.platform");
        if (this.userAgent != null) {
            return this.userAgent;
        }
        this.userAgent = System.getProperty("device.model");
        if (this.userAgent != null) {
            return this.userAgent;
        }
        return "Unknown";
    }

    /**
     * Returns record 1 as text. It returns an empty string when the store is missing, the record
     * is absent or the read fails.
     */
    private String loadStatus() {
        String s = "";
        try {
            final byte[] record = this.store.getRecord(1);
            s = new String(record, 0, record.length);
        }
        catch (Exception ex) {}
        return s;
    }

    /**
     * Adds one to the ad's entry, or adds a new entry with count 1. Unless a click URL has been
     * opened, it then rewrites record 2, using addRecord when setRecord fails. Passing
     * imps.length() as the byte count works because the text is only digits, commas and hyphens.
     */
    private void recordImpression(final int adId) {
        boolean isNew = true;
        for (int i = 0; i < this.impressions.size(); ++i) {
            if (((ClickCount)this.impressions.elementAt(i)).adId == adId) {
                final ClickCount clickCount = (ClickCount)this.impressions.elementAt(i);
                ++clickCount.count;
                isNew = false;
                break;
            }
        }
        if (isNew) {
            this.impressions.addElement(new ClickCount(adId, 1));
        }
        if (!this.opened) {
            final String imps = this.serializeImpressions();
            try {
                this.store.setRecord(2, imps.getBytes(), 0, imps.length());
            }
            catch (Exception ex) {
                try {
                    this.store.addRecord(imps.getBytes(), 0, imps.length());
                }
                catch (Exception ex2) {}
            }
        }
    }

    /**
     * Only entries with a positive count are written. Example: ids 7 with 3 and 9 with 1 give
     * "7-3,9-1"; when no entry qualifies the result is empty.
     */
    public final String serializeImpressions() {
        String s = "";
        for (int i = 0; i < this.impressions.size(); ++i) {
            final ClickCount clickCount = (ClickCount)this.impressions.elementAt(i);
            if (clickCount.count > 0) {
                s = s + ((!s.equals("")) ? "," : "") + clickCount.adId + "-" + clickCount.count;
            }
        }
        return s;
    }

    /**
     * Rebuilds the list from record 2, splitting it at commas and each entry at "-" into id and
     * count. An empty or unreadable record leaves the list empty.
     */
    private void loadImpressions() {
        final byte[] record;
        try {
            record = this.store.getRecord(2);
            if (record.length == 0) {
                return;
            }
        }
        catch (Exception ex) {
            return;
        }
        final String[] entries = AdFetchThread.splitString(new String(record, 0, record.length), ",", 0);
        for (int i = 0; i < entries.length; ++i) {
            final String[] pair = AdFetchThread.splitString(entries[i], "-", 2);
            this.impressions.addElement(new ClickCount(AdFetchThread.parseIntOrZero(pair[0]), AdFetchThread.parseIntOrZero(pair[1])));
        }
    }

    /**
     * Sums the counts of all entries, including entries at zero or below.
     */
    public final int getImpressions() {
        int total = 0;
        for (int i = 0; i < this.impressions.size(); ++i) {
            total += ((ClickCount)this.impressions.elementAt(i)).count;
        }
        return total;
    }

    /**
     * The list is emptied even when the store write fails.
     */
    public final void clearImpressions() {
        try {
            final String s = "";
            this.store.setRecord(2, s.getBytes(), 0, s.length());
        }
        catch (Exception ex) {}
        this.impressions.removeAllElements();
    }

    public final void addAd(final AdItem adItem) {
        this.ads.addElement(adItem);
    }

    /**
     * Adds a new record when no status string is stored or the stored one is empty, and otherwise
     * overwrites record 1.
     */
    public final void saveStatus(final String s) {
        final String loadStatus = this.loadStatus();
        try {
            final byte[] bytes = s.getBytes();
            if (loadStatus.equals("")) {
                this.store.addRecord(bytes, 0, bytes.length);
            }
            else {
                this.store.setRecord(1, bytes, 0, bytes.length);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Only the first error is kept. Any non-empty error makes getCurrentAd show the free ad while
     * the ad list is empty.
     */
    public final void setError(final String s) {
        if (this.error.equals("")) {
            this.error = s;
        }
    }

    /**
     * Called from AdItem.drawLoading when an image has taken more than ten seconds. It takes back
     * one impression from the current ad's entry; an entry brought down to zero is left out by
     * serializeImpressions. It then shows the free ad and repaints.
     */
    public final void showFreeAd(final Canvas canvas) {
        final int adId = this.currentAd.adId;
        for (int i = 0; i < this.impressions.size(); ++i) {
            if (((ClickCount)this.impressions.elementAt(i)).adId == adId) {
                --((ClickCount)this.impressions.elementAt(i)).count;
                break;
            }
        }
        this.currentAd = this.freeAd;
        canvas.repaint();
    }
}

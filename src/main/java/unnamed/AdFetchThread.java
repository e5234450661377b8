/*
 * Fetches advertising data over HTTP on its own thread and passes the results to an AdListener.
 * run posts a form-encoded request with the publisher, channel, user agent, user id and the
 * listener's impression count. It reads the whole reply as characters and hands it to
 * parseResponse. parseResponse splits the reply into lines of key=value pairs: a userID goes to
 * saveStatus, a link to baseUrl and each ad to addAd. The public static helpers splitString and
 * parseIntOrZero do all of the parsing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import ads.AdItem;
import ads.AdListener;

public final class AdFetchThread extends Thread {
    private int publisherId;
    private int channelId;
    private String userAgent;
    private String userId;
    private AdListener callback;

    public AdFetchThread(int publisherId, int channelId, String userAgent,
        String userId, AdListener callback) {
        this.publisherId = publisherId;
        this.channelId = channelId;
        this.userAgent = userAgent;
        this.userId = userId;
        this.callback = callback;
    }

    public final void run() {
        HttpConnection httpRequest = null;
        DataInputStream httpResponse = null;
        OutputStream os = null;

        String response = "";

        try {
            httpRequest = (HttpConnection) Connector.open(
                    "http://ad.getjar.com/export/");

            // The count is read and cleared before the post is sent, so a failed post does not
            // restore these impressions.
            int impressions = callback.getImpressions();
            callback.clearImpressions();

            // Example with publisher 5, channel 2 and 3 impressions:
            // version=1.2&publisherID=5&channelID=2&userAgent=...&userID=...&impressions=3.
            String request =
                ("version=1.2&publisherID=" + publisherId + "&channelID=" +
                channelId + "&userAgent=" + userAgent + "&userID=" + userId +
                "&impressions=" + impressions);

            httpRequest.setRequestMethod(HttpConnection.POST);
            httpRequest.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
            httpRequest.setRequestProperty("Content-Length",
                Integer.toString(request.length()));

            os = httpRequest.openOutputStream();
            os.write(request.getBytes());

            httpResponse = new DataInputStream(httpRequest.openInputStream());
            int ch;

            // Each byte read becomes one char, so the reply is handled as single-byte text.
            while ((ch = httpResponse.read()) != -1) {
                response += ((char) ch);
            }
        } catch (Exception e) {
            // After an error the listener is told, and whatever was read so far is still parsed
            // after cleanup.
            callback.setError("Connection error");
        } finally {
            try {
                if (httpRequest != null) {
                    httpRequest.close();
                }
            } catch (Exception e) {
            }

            try {
                httpResponse.close();
            } catch (Exception e) {
            }

            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }

        // Runs on both the success and the error path. An empty reply becomes one empty line that
        // matches no key, so nothing is reported.
        parseResponse(response);
    }

    private void parseResponse(String response) {
        // A limit of 0 means every newline splits.
        String[] lines = splitString(response, "\n", 0);

        for (int i = 0; i < lines.length; i++) {
            // Any "no publisher" line stops parsing, but lines before it have already been applied
            // to the listener.
            if (lines[i].equals("no publisher")) {
                callback.setError(("Developer id " + publisherId +
                    " is not registered"));

                return;
            }

            // Splits only at the first "=", so values may contain "="; a line with no "=" gives
            // one element and pair[1] is never reached unless the key matches.
            String[] pair = splitString(lines[i], "=", 2);

            if (pair[0].equals("userID")) {
                callback.saveStatus(pair[1]);
            } else if (pair[0].equals("link")) {
                callback.baseUrl = pair[1];
            } else if (pair[0].equals("ad")) {
                // Expected form id__url__text__n; fewer fields throw on indexing and that ad is
                // silently dropped.
                String[] fields = splitString(pair[1], "__", 4);

                try {
                    // A failed parse or a missing field throws here, and the catch below skips
                    // only this ad.
                    int adId = parseIntOrZero(fields[0]);
                    // The fourth field is parsed but not used
                    parseIntOrZero(fields[3]);
                    callback.addAd(new AdItem(adId, fields[1], fields[2]));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Cuts str at each delim from the left; maxChunks 0 means no limit, otherwise the last of at
     * most maxChunks pieces keeps the rest unsplit. The remainder is always added, so the result
     * has at least one element and an empty input gives one empty string. Example: ("a=b=c", "=",
     * 2) takes "a", leaves "b=c", then count 1 is not below 1, so the result is {"a", "b=c"}.
     */
    public static String[] splitString(String str, String delim, int maxChunks) {
        int p;
        int count;
        Vector tokens;

        count = 0;
        tokens = new Vector();
        p = str.indexOf(delim);

        while (p >= 0) {
            if ((maxChunks == 0) || (count < (maxChunks - 1))) {
                tokens.addElement(str.substring(0, p));
                str = str.substring((p + delim.length()));
            } else {
                break;
            }

            count++;
            p = str.indexOf(delim);
        }

        tokens.addElement(str);

        String[] result = new String[tokens.size()];

        if (tokens.size() > 0) {
            for (int i = 0; i < tokens.size(); i++) {
                result[i] = (String) tokens.elementAt(i);
            }
        }

        return result;
    }

    public static int parseIntOrZero(String v) {
        int result;
        result = 0;

        try {
            result = Integer.parseInt(v);
        } catch (ArithmeticException e) {
        }

        return result;
    }
}

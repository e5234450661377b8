/*
 * Asks a web server over HTTP GET which screen to show next and reads only the first character of
 * the reply. A reply of '1' shows the unlock canvas and starts CountdownTask; the canvas and its
 * ad listener are built once and reused. Any other reply, or any exception, shows PromoCanvas and
 * starts CountdownTimer on a new thread.
 */
package unnamed;

import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class LinkScreens implements Runnable {

	private static LinkScreens instance;
	private String url;
	private HttpConnection connection;
	/**
	 * Holds the first character read, or -1 if the reply body is empty, which falls through to the
	 * promo branch.
	 */
	private int answer = 0;
	private InputStreamReader reader;
   
	private ads.AdListener adListener;
	public UnlockCanvas unlockCanvas;

	public static LinkScreens getInstance() {
		if (null == instance) {
			instance = new LinkScreens();
		}
		return instance;
	}

	public LinkScreens() {
		instance = this;
		 url = "http://server.example/getjar/spyscan.php";
	}

	public final void run() {
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.GET);
			connection.setRequestProperty("Content-Type", "text/plain");
			reader = new InputStreamReader(connection.openInputStream(),"UTF-8");
			// read (get) the server's answer
			answer = reader.read();
			//close connections
			if (reader != null) {
				reader.close();
			}
			if (connection != null) {
				connection.close();
			}
            // check the server's answer
            if (answer == '0') {
				spyScan.getInstance().show(PromoCanvas.getInstance());
				new Thread(CountdownTimer.getInstance()).start();
			} else if (answer == '1') {
                if (adListener == null) {
						// ids assigned by the ad service
						adListener = new ads.AdListener(spyScan.getInstance(), 0, 0, 0);
					}
				if (unlockCanvas == null) {
					unlockCanvas = new UnlockCanvas(adListener);
				} 
				spyScan.getInstance().show(unlockCanvas);
				new Thread(CountdownTask.getInstance()).start();
			}
			else {
			  spyScan.getInstance().show(PromoCanvas.getInstance());
		      new Thread(CountdownTimer.getInstance()).start();
            }
		} catch (Exception e) { // show the links screen (exception case)
		 // Either close may be reached with a half-opened connection; a failure while closing is
		 // ignored so the promo screen still appears.
		 try {
			 //close all connections
			 if (reader != null) {
				 reader.close();
			 }
			 if (connection != null) {
				 connection.close();
			 }
		 } catch (Exception ex) {
		 }
		   spyScan.getInstance().show(PromoCanvas.getInstance());
		   new Thread(CountdownTimer.getInstance()).start();
		}
	}
}

/*
 * Runs on its own thread and fetches one ad image over HTTP, sending the user agent it was given.
 * Once the image is decoded it is handed to the AdItem through setImage and imageReady, and then
 * the canvas is asked to repaint. JPEG data comes back through this object's pixels, width and
 * height fields. Any exception ends the thread quietly and leaves the ad not ready, so AdItem's
 * ten-second check switches to the free ad.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import ads.AdItem;

/**
 * Thread that downloads an ad image and decodes it by exact content type. JPEG is decoded into
 * pixels, width and height; PNG is read whole; GIF animates until stopAnimation.
 */
public final class ImageLoader extends Thread
{
    private AdItem adView;
    private Canvas canvas;
    private String url;
    private String userAgent;
    private boolean running;
    /**
     * Filled by JpegDecoder.decode, which gets this object, and read right after it returns to
     * build an RGB image with alpha.
     */
    public int[] pixels;
    public int width;
    public int height;

    public ImageLoader(final AdItem adView, final Canvas canvas, final String url, final String userAgent) {
        this.running = true;
        this.adView = adView;
        this.canvas = canvas;
        this.url = url;
        this.userAgent = userAgent;
    }

    @Override
    public final void run() {
        this.adView.loading = true;
        HttpConnection httpConnection = null;
        InputStream inputStream = null;
        try {
            httpConnection = (HttpConnection)Connector.open(this.url);
            httpConnection.setRequestProperty("User-Agent", this.userAgent);
            // Only a 200 response is read; any other status leaves the ad not ready.
            if (httpConnection.getResponseCode() == HttpConnection.HTTP_OK) {
                inputStream = httpConnection.openInputStream();
                // The header must match exactly, so a value with parameters or a different case
                // decodes nothing. A missing header gives null, and the exception it throws is
                // caught below.
                if (httpConnection.getHeaderField("content-type").equals("image/jpeg")) {
                    new JpegDecoder().decode(inputStream, this);
                    this.adView.setImage(Image.createRGBImage(this.pixels, this.width, this.height, true));
                    this.adView.imageReady = true;
                    this.canvas.repaint();
                }
                else if (httpConnection.getHeaderField("content-type").equals("image/png")) {
                    // getLength is -1 when the length is not known, and then reading runs to end
                    // of stream. Example: a declared 2500 bytes are read as requests of 1024, 1024
                    // and 452.
                    final long declared = httpConnection.getLength();
                    final ByteArrayOutputStream body = new ByteArrayOutputStream();
                    final byte[] buffer = new byte[1024];
                    // A single read may return only part of the body
                    int count;
                    while ((declared < 0 || body.size() < declared) && (count = inputStream.read(buffer, 0, (declared < 0) ? buffer.length : (int)Math.min(buffer.length, declared - body.size()))) > 0) {
                        body.write(buffer, 0, count);
                    }
                    final byte[] array = body.toByteArray();
                    this.adView.setImage(Image.createImage(array, 0, array.length));
                    this.adView.imageReady = true;
                    this.canvas.repaint();
                }
                else if (httpConnection.getHeaderField("content-type").equals("image/gif")) {
                    final GifDecoder gifDecoder = new GifDecoder();
                    gifDecoder.read(inputStream);
                    this.adView.imageReady = true;
                    // A single-frame GIF is set once. Otherwise the frames cycle, each shown for
                    // its own delay.
                    final int frameCount = gifDecoder.frameCount;
                    if (frameCount == 1) {
                        this.adView.setImage(gifDecoder.getFrame(0));
                        this.canvas.repaint();
                    }
                    else {
                        // Loops over all frames until stopAnimation() clears running.
                        while (this.running) {
                            for (int i = 0; i < frameCount; ++i) {
                                this.adView.setImage(gifDecoder.getFrame(i));
                                this.canvas.repaint();
                                // serviceRepaints blocks until the pending paint is done, so each
                                // frame is drawn before the thread sleeps.
                                this.canvas.serviceRepaints();
                                try {
                                    // The delay is taken from frame i's ImageFrame; inside this
                                    // loop the bounds check always passes.
                                    gifDecoder.delay = -1;
                                    if (i >= 0 && i < gifDecoder.frameCount) {
                                        gifDecoder.delay = ((ImageFrame)gifDecoder.frames.elementAt(i)).delay;
                                    }
                                    Thread.sleep(gifDecoder.delay);
                                }
                                catch (InterruptedException ex) {}
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
        finally {
            // Both closes are tried separately, and any failures are ignored.
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                }
                catch (Exception ex2) {}
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (Exception ex3) {}
            }
        }
    }

    /**
     * A running GIF loop ends only after finishing its current pass over the frames; other formats
     * do not check the flag.
     */
    public final void stopAnimation() {
        this.running = false;
    }
}

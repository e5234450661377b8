/*
 * Holds one ad and paints it at a fixed offset of (2, 4) on the Graphics it is given. A non-empty
 * url makes it an image ad, and any other url makes it a text ad. Text ads are word-wrapped and
 * drawn line by line. Image ads show a placeholder until an ImageLoader thread delivers the
 * picture through setImage and imageReady. One static timer schedules later RepaintTasks. The
 * manager, an AdListener, supplies the user agent and the free-ad fallback when an image load
 * passes ten seconds.
 */
package ads;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;
import unnamed.RepaintTask;

public final class AdItem
{
    public int adId;
    private String url;
    private String text;
    private boolean painted;
    private Canvas canvas;
    private Graphics graphics;
    private int x;
    private int y;
    private int width;
    private int height;
    private Image image;
    private ImageLoader loader;
    private long loadStartTime;
    public boolean loading;
    public boolean imageReady;
    public AdListener manager;
    private int wrapWidth;
    /**
     * Margins in pixels; getHeight adds entries 1 and 3 to the content height.
     */
    private int[] margins;
    // One timer thread serves the repaints and load checks of every ad.
    private static final Timer timer = new Timer();

    public AdItem(final int adId, final String url, final String text) {
        this.margins = new int[] { 3, 3, 3, 3 };
        this.adId = adId;
        this.url = url;
        this.text = text;
    }

    /**
     * Type 2 is an image ad and type 1 is a text ad, chosen by whether url is empty; url must not
     * be null.
     */
    public final int getType() {
        if (!this.url.equals("")) {
            return 2;
        }
        return 1;
    }

    /**
     * Caches canvas and graphics because drawLoading and tick use them later, and leaves the
     * content size in width and height for getHeight.
     */
    public final void paint(final Canvas canvas, final Graphics graphics, final int xPos, final int yPos, final boolean selected) {
        this.painted = true;
        final int top = 4;
        final int left = 2;
        this.canvas = canvas;
        this.graphics = graphics;
        this.x = left;
        this.y = top;
        if (this.getType() == 2) {
            this.drawLoading();
        }
        else {
            // The wrap width is the one setWrapWidth gave, or else half the clip width. For
            // example, a 240-pixel clip wraps at 120.
            this.width = ((this.wrapWidth != 0) ? this.wrapWidth : (this.graphics.getClipWidth() / 2));
            final Font font = this.graphics.getFont();
            final Vector<String> vector = new Vector<String>();
            // Only the loading ad (id 0) schedules a RepaintTask of kind 1 for the canvas, one
            // second after each paint.
            if (this.adId == 0) {
                timer.schedule(new RepaintTask(1, this.canvas), 1000L);
            }
            final int length = this.text.length();
            // Split the text into lines that fit the wrap width, breaking at spaces
            int index = 0;
            while (index < length) {
                String string = "";
                int charCount = 0;
                int lastSpace = 0;
                int fits = 1;
                // Keeps adding characters until a space has been seen, and after that while the
                // next character still fits. A line with no space yet can therefore run wider than
                // the wrap width, which clears fits.
                while (index < length && (lastSpace == 0 || font.stringWidth(string + text.charAt(index)) <= width)) {
                    if (text.charAt(index) == ' ') {
                        lastSpace = charCount;
                    }
                    ++charCount;
                    string = string + text.charAt(index++);
                    if (font.stringWidth(string) > width) {
                        fits = 0;
                    }
                }
                // The line stopped inside a word, so it is cut back to the last space and index is
                // rewound to just after it. Example: "the cats sat" where "the cat" fits but "the
                // cats" does not: index 7, lastSpace 3, so index becomes 7 + 3 - 7 + 1 = 4 and the
                // line becomes "the".
                if (index < length && text.charAt(index) != ' ' && fits != 0 && lastSpace > 0) {
                    index = index + lastSpace - string.length() + 1;
                    string = string.substring(0, lastSpace);
                }
                vector.addElement(string);
            }
            final String[] lines = new String[vector.size()];
            for (int i = 0; i < lines.length; ++i) {
                lines[i] = vector.elementAt(i);
            }
            // Example: 3 lines in a 14-pixel font give height 42, so getHeight gives 42 + 3 + 3 =
            // 48.
            this.height = lines.length * font.getHeight();
            for (int j = 0; j < lines.length; ++j) {
                this.graphics.drawString(lines[j], this.x, this.y + j * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final int getHeight() {
        return this.height + this.margins[1] + this.margins[3];
    }

    public final void setWrapWidth(final int wrapWidth) {
        this.wrapWidth = wrapWidth;
    }

    /**
     * Needs canvas and graphics from paint and manager from AdListener.getCurrentAd. While
     * imageReady is false it draws a text placeholder on white, starts the load on the first call
     * and falls back after ten seconds. Once the image is ready it draws the image instead.
     */
    public final void drawLoading() {
        if (!this.imageReady) {
            final String s = "Please wait.. Loading..";
            final Font font = this.graphics.getFont();
            this.width = font.stringWidth(s);
            this.height = font.getHeight();
            // The caller's color is saved and restored around the white fill.
            final int color = this.graphics.getColor();
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRect(this.x, this.y, this.width, this.height);
            this.graphics.setColor(color);
            this.graphics.drawString(s, this.x, this.y, Graphics.TOP | Graphics.LEFT);
            // loading is set before the loader starts, so a second paint starts no second loader.
            if (!this.loading) {
                this.loading = true;
                this.loadStartTime = System.currentTimeMillis();
                this.loader = new ImageLoader(this, this.canvas, this.url, this.manager.getUserAgent());
                this.loader.start();
                // RepaintTask kind 2 gets this ad and fires after 10 s, matching the timeout
                // checked below.
                timer.schedule(new RepaintTask(2, this), 10000L);
            }
            else if (System.currentTimeMillis() - this.loadStartTime > 10000L) {
                this.manager.showFreeAd(this.canvas);
            }
        }
        else {
            final int color2 = this.graphics.getColor();
            this.graphics.setColor(255, 255, 255);
            // The white box under the image makes transparent pixels show white.
            this.graphics.fillRect(this.x, this.y, this.image.getWidth(), this.image.getHeight());
            this.graphics.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(color2);
        }
    }

    /**
     * The check that drawLoading schedules 10 s after the load starts: the repaint lets
     * drawLoading switch to the free ad when the image is still not ready.
     */
    public final void tick() {
        this.canvas.repaint();
    }

    /**
     * Called from the loader thread for each image or GIF frame. It also sets width and height to
     * the image size, so image must not be null.
     */
    public final void setImage(final Image image) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    /**
     * Clears image state so the ad loads again the next time it is shown. stopAnimation only ends
     * the GIF animation loop.
     */
    public final void reset() {
        this.image = null;
        this.loading = false;
        this.imageReady = false;
        // Only a loader thread that is still alive is told to stop; for a multi-frame GIF this is
        // its animation loop.
        if (this.loader != null && this.loader.isAlive()) {
            this.loader.stopAnimation();
        }
    }
}

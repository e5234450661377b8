/*
 * One GIF frame: its image and its delay, which ImageLoader passes to Thread.sleep.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageFrame
{
    public Image image;
    public int delay;

    public ImageFrame(final Image image, final int delay) {
        this.image = image;
        this.delay = delay;
    }
}

/*
 * Timer task whose action is fixed by the constructor used: built with a Canvas it repaints that
 * canvas on each run, and built with an AdItem it calls tick on the item.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import ads.AdItem;

public final class RepaintTask extends TimerTask {
    private int kind;
    private Canvas canvas;
    private AdItem adItem;

    public RepaintTask(int kind, Canvas canvas) {
        this.kind = 1;
        this.canvas = canvas;
    }

    public RepaintTask(int kind, AdItem adItem) {
        this.kind = 2;
        this.adItem = adItem;
    }

    public final void run() {
        switch (kind) {
        case 1:
            canvas.repaint();
            break;

        case 2:
            adItem.tick();
        }
    }
}

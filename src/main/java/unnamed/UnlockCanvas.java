package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class UnlockCanvas extends Canvas implements CommandListener {

    private ads.AdListener adListener = null;
    private ads.AdItem currentAd = null;
    private Command selectCommand = new Command("Select", Command.ITEM, 1);
    private Command continueCommand = new Command("Continue", Command.ITEM, 0);

    private int action = 0;
    private int hintShown = 0;

	public UnlockCanvas(ads.AdListener l) {
		adListener = l;
		addCommand(selectCommand);
		this.setCommandListener(this);
	}

	public final void paint(Graphics g) {
		int w = this.getWidth();
		int h = this.getHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		g.setColor(0x0000ff); // set the color to blue
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL));

		// Retrieve a sample ad item and draw it
		currentAd = adListener.getCurrentAd();
		currentAd.setWrapWidth(120);
		// draw it
		currentAd.paint(this, g, 2, 4, true);
       // The hint is drawn just below the ad's bottom edge, so it must come after paint().
       if (hintShown == 1) {
			g.setColor(0x009900);
			g.drawString("Click Continue to proceed", 2, currentAd.getHeight() + 5, Graphics.TOP
			| Graphics.LEFT);
		}
	}

	public final void commandAction(Command c, Displayable d) {
	 if (c == selectCommand) {
       adListener.openClickUrl(currentAd);
       return;
     }
     if (c == continueCommand) {
       spyScan.getInstance().show(MainMenu.getInstance());
     }
    }

	/**
	 * FIRE is routed to the same click as the Select command for devices without soft keys. The
	 * game action is kept in the action field.
	 */
	protected final void keyPressed(int keyCode) {
		 action = getGameAction(keyCode);
		 if (action == Canvas.FIRE) {
			adListener.openClickUrl(currentAd);
       }
	}

	// Shows the Continue command and its hint
	public final void showContinue() {
     // Calling this more than once is harmless, because Continue is the same Command object.
     addCommand(continueCommand);
     hintShown = 1;
	}
}

/*
 * A full-screen canvas shows one of three promotional links, chosen at random once per instance.
 * Select or the FIRE key opens that link's URL through the MIDlet's platformRequest. A Continue
 * command, added only by enableContinue, leads to MainMenu and also turns on a green hint line in
 * paint.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class PromoCanvas extends Canvas implements CommandListener {
   private Command selectCommand = new Command("Select", Command.ITEM, 1);
   private Command continueCommand = new Command("Continue", Command.ITEM, 0);
   private int action = 0;
   private int continueEnabled = 0;
   private static PromoCanvas instance;
   /**
    * titles, labels and urls are parallel arrays: the same linkIndex picks one entry from each.
    */
   private static String[] titles = new String[]{"Bluetooth spy at", "Free games at", "SpyScan site"};
   private static String[] labels = new String[]{"Btlinks.example", "Freegames.example", "Appsite.example"};
   private static String[] urls = new String[]{"http://btlinks.example/?id=spyscanNEW", "http://freegames.example/?id=spyscanNEW", "http://appsite.example/?id=spyscanNEW"};
   private Random random;
   private int linkIndex = 0;
   private Font titleFont;
   private Font hintFont;

   public static PromoCanvas getInstance() {
      if(instance == null) {
         instance = new PromoCanvas();
      }

      return instance;
   }

   public PromoCanvas() {
      this.random = new Random();
      this.addCommand(this.selectCommand);
      this.setCommandListener(this);
      // The unsigned shift clears the sign bit, so the remainder is 0, 1 or 2. For nextInt() = -1,
      // -1 >>> 1 is 2147483647, and 2147483647 % 3 is 1.
      this.linkIndex = (this.random.nextInt() >>> 1) % 3;
      this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      this.hintFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      graphics.setColor(0x0000FF);
      graphics.setFont(this.titleFont);
      graphics.drawString(titles[this.linkIndex], 2, 5, Graphics.TOP | Graphics.LEFT);
      // The label starts two pixels under the title line: at y 5 plus 2 plus the title font
      // height.
      graphics.drawString(labels[this.linkIndex], 2, 7 + this.titleFont.getHeight(), Graphics.TOP | Graphics.LEFT);
      if(this.continueEnabled == 1) {
         graphics.setFont(this.hintFont);
         graphics.setColor(0x009900);
         graphics.drawString("Click Continue to proceed", 2, this.titleFont.getHeight() + 25, Graphics.TOP | Graphics.LEFT);
      }

   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.selectCommand) {
         try {
            spyScan.getInstance().platformRequest(urls[this.linkIndex]);
         } catch (Exception e) {
            // If the platform refuses the request, this canvas is shown again.
            spyScan.getInstance().show(getInstance());
         }
      } else if(command == this.continueCommand) {
         spyScan.getInstance().show(MainMenu.getInstance());
      }

   }

   protected final void keyPressed(int keyCode) {
      this.action = this.getGameAction(keyCode);
      // FIRE does the same thing as Select.
      if(this.action == FIRE) {
         try {
            spyScan.getInstance().platformRequest(urls[this.linkIndex]);
         } catch (Exception e) {
            spyScan.getInstance().show(getInstance());
         }
      }

   }

   public final void enableContinue() {
      // The flag only affects paint, and this method requests no repaint, so the hint appears on
      // the next repaint.
      this.addCommand(this.continueCommand);
      this.continueEnabled = 1;
   }
}

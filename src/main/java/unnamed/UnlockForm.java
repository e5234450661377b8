/*
 * Checks an entered unlock code against a phone id stored as an int in record 1 of DBRubrica. The
 * constructor reads that id into phoneIdBuffer and displays it. On Unlock, commandAction checks
 * the code's length and value, takes digits out of it, derives a number using AppConfig entries
 * and compares that number with the phone id. On a match it writes 1 into record 2 and reloads
 * RecordCounter; otherwise it shows WrongCodeAlert. The char array and digit buffers are shared
 * between presses and cleared after each full check.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class UnlockForm extends Form implements CommandListener {
   private static UnlockForm instance;
   private Command freeGamesCommand;
   private Command backCommand;
   private Command unlockCommand;
   private StringItem phoneIdItem;
   private TextField codeField;
   /**
    * Holds the phone id as decimal text; it is filled in the constructor and emptied after a
    * successful unlock.
    */
   private StringBuffer phoneIdBuffer = new StringBuffer(20);
   private StringBuffer codeDigitsBuffer = new StringBuffer(30);
   private StringBuffer suffixBuffer = new StringBuffer(5);
   /**
    * Its 30 slots exceed the field's 20-character limit, so getChars always fits.
    */
   private char[] codeChars = new char[30];
   private int index = 0;
   private long expectedValue;
   private long computedValue;
   private int multiplier = 0;

   public static UnlockForm getInstance() {
      if(instance == null) {
         instance = new UnlockForm();
      }

      return instance;
   }

   public UnlockForm() {
      super("Unlock");
      instance = this;
      this.phoneIdItem = new StringItem("Phone ID: ", "ID");
      this.codeField = new TextField("Unlock code:", "", 20, TextField.ANY);
      this.backCommand = new Command("Back", Command.BACK, 2);
      this.unlockCommand = new Command("Unlock", Command.OK, 0);
      this.freeGamesCommand = new Command("Free Games", Command.OK, 3);
      this.addCommand(this.backCommand);
      this.addCommand(this.unlockCommand);
      this.append(this.codeField);
      this.append(this.phoneIdItem);
      this.addCommand(this.freeGamesCommand);
      this.append("\n\nGo to www.freegames.example/en to get the unlock code for FREE.");
      RubricaStore.getInstance().openStore();

      try {
         this.showPhoneId(RubricaStore.getInstance().readRecord(1));
      } catch (Exception e) {
         ErrorAlert.getInstance().setString("" + e);
         spyScan.getInstance().show(ErrorAlert.getInstance());
      }

      RubricaStore.getInstance().closeStore();
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.backCommand) {
         spyScan.getInstance().show(MainMenu.getInstance());
      } else if(command == this.freeGamesCommand) {
         try {
            spyScan.getInstance().platformRequest("http://freegames.example/ads.php?id=spyscan");
         } catch (IOException e) {
         }
      } else if(command == this.unlockCommand) {
         // Together with the next check, only codes of 10 to 12 characters go on.
         if(this.codeField.size() < 10) {
            WrongCodeAlert.getInstance().setString("Invalid unlock code");
            spyScan.getInstance().show(WrongCodeAlert.getInstance());
            return;
         }

         if(this.codeField.size() > 12) {
            WrongCodeAlert.getInstance().setString("Invalid unlock code");
            spyScan.getInstance().show(WrongCodeAlert.getInstance());
            return;
         }

         // With at least 10 characters, this rejects only entries padded with leading zeros, such
         // as "0000001234", which parses as 1234.
         if(Long.parseLong(this.codeField.getString()) < 10000L) {
            WrongCodeAlert.getInstance().setString("Invalid unlock code");
            spyScan.getInstance().show(WrongCodeAlert.getInstance());
            return;
         }

         try {
            RubricaStore.getInstance().openStore();
         } catch (Exception e) {
            ErrorAlert.getInstance().setString("" + e);
            spyScan.getInstance().show(ErrorAlert.getInstance());
         }

         // The second-to-last digit is the divisor; digits from index 2 up to three before the end carry the value
         this.codeField.getChars(this.codeChars);
         this.suffixBuffer.append(this.codeChars[this.codeField.size() - 2]);
         this.multiplier = Integer.parseInt(this.suffixBuffer.toString());
         this.index = 2;

         // Example for the 10-character code "1234567890": index 8 holds '9', so multiplier is 9,
         // and indices 2 to 7 give "345678".
         while(this.index <= this.codeField.size() - 3) {
            this.codeDigitsBuffer.append(this.codeChars[this.index]);
            ++this.index;
         }

         this.computedValue = Long.parseLong(this.codeDigitsBuffer.toString());
         // Continuing the example: 345678 / 9 is 38408 in long division, and from that the
         // AppConfig value stored under key "9" and the APP_ID value are subtracted.
         this.computedValue = this.computedValue / this.multiplier - Long.parseLong((String)AppConfig.getInstance().get(this.multiplier + "")) - Integer.parseInt((String)AppConfig.getInstance().get("APP_ID"));
         this.expectedValue = Long.parseLong(this.phoneIdBuffer.toString());
         if(this.computedValue == this.expectedValue) {
            try {
               RubricaStore rubricaStore = RubricaStore.getInstance();
               byte[] record = buildRecord();
               int recordId = 2;

               try {
                  // Replaces record 2 with a four-byte record holding 1; an exception from
                  // setRecord is swallowed.
                  rubricaStore.store.setRecord(2, record, 0, record.length);
               } catch (Exception e) {
                  ;
               }
            } catch (Exception e) {
               ErrorAlert.getInstance().setString("" + e);
               spyScan.getInstance().show(ErrorAlert.getInstance());
            }

            try {
               // loadValue opens and closes the store again itself; this extra open and close pair
               // keeps the opens and closes balanced as MIDP counts them.
               RubricaStore.getInstance().openStore();
               RecordCounter.getInstance().loadValue();
               RubricaStore.getInstance().closeStore();
            } catch (Exception e) {
               ErrorAlert.getInstance().setString("" + e);
               spyScan.getInstance().show(ErrorAlert.getInstance());
            }

            this.phoneIdBuffer.delete(0, 100);
            SuccessAlert.getInstance().setReturnScreen(MainMenu.getInstance());
            SuccessAlert.getInstance().setString("Unlocked");
            SuccessAlert.getInstance().setString("Application has been Unlocked !");
            spyScan.getInstance().show(SuccessAlert.getInstance());
         } else {
            WrongCodeAlert.getInstance().setString("Invalid unlock code");
            spyScan.getInstance().show(WrongCodeAlert.getInstance());
         }

         // Clearing the shared scratch state lets the next attempt start empty. Without it,
         // suffixBuffer would hold "9" and then "93", and the digit buffer would grow in the same
         // way.
         clearChars(this.codeChars, 30);
         this.codeDigitsBuffer.delete(0, 100);
         this.suffixBuffer.delete(0, 100);
      }

   }

   /**
    * Reads record 1 as a big-endian int and appends its decimal text, so each call adds to what is
    * already in phoneIdBuffer.
    */
   private void showPhoneId(byte[] record) throws IOException {
      ByteArrayInputStream byteStream = null;
      Object ignored = null;
      DataInputStream dataStream = null;

      try {
         byteStream = new ByteArrayInputStream(record);
         dataStream = new DataInputStream(byteStream);
      } finally {
         if(byteStream != null) {
            byteStream.close();
         }

      }

      dataStream.close();
      byteStream.close();
      this.phoneIdBuffer.append(dataStream.readInt() + "");
      this.phoneIdItem.setText(this.phoneIdBuffer.toString());
   }

   /**
    * Zeros indices 0 to 29, the whole of codeChars.
    */
   private static void clearChars(char[] chars, int length) {
      for(int i = 0; i <= 29; ++i) {
         chars[i] = 0;
      }

   }

   /**
    * Builds the four-byte record, the int 1, that the unlock writes into record 2.
    */
   private static byte[] buildRecord() throws IOException {
      Object ignored = null;
      ByteArrayOutputStream byteStream = null;
      DataOutputStream dataStream = null;

      byte[] result;
      try {
         byteStream = new ByteArrayOutputStream();
         dataStream = new DataOutputStream(byteStream);
         dataStream.writeInt(1);
         byte[] bytes = byteStream.toByteArray();
         result = bytes;
      } finally {
         if(dataStream != null) {
            dataStream.close();
         }

         if(byteStream != null) {
            byteStream.close();
         }

      }

      return result;
   }
}

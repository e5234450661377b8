/*
 * An edit form for one device record in DBscanDev. loadRecord must come first: it keeps the record
 * id and fills the fields from the record's layout of a UTF name, a UTF id and an int choice
 * index. Save rebuilds the record in that layout and replaces it under the kept id. It then shows
 * SendTask and runs it on a new thread, with DeviceListForm as its next screen. Back returns to
 * whatever setPreviousScreen last received.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class UpdateScreen extends Form implements CommandListener {
   private static UpdateScreen instance;
   private Command backCommand;
   private Command saveCommand;
   private TextField nameField;
   private TextField idField;
   private ChoiceGroup alertChoice;
   private static String[] alertOptions = new String[]{"No", "Yes"};
   /**
    * The id last given to loadRecord and reused by Save. It is 0 until then, and RMS ids start at
    * 1, so a Save before any load fails and reaches the error alert.
    */
   private int recordIndex = 0;
   private Displayable previousScreen;
   private Thread saveThread;

   public static UpdateScreen getInstance() {
      if(instance == null) {
         instance = new UpdateScreen();
      }

      return instance;
   }

   public UpdateScreen() {
      super("Update");
      instance = this;
      // With ASCII text the largest record is 2+50 + 2+20 + 4 = 78 bytes, which fits the 82-byte
      // buffer that ScanDeviceStore.readRecord reads into.
      this.nameField = new TextField("Name", "", 50, TextField.ANY);
      this.idField = new TextField("ID", "", 20, TextField.ANY);
      // Index 0 is "No" and 1 is "Yes", and that index is stored in the
      // record as an int.
      this.alertChoice = new ChoiceGroup("Alert", Choice.POPUP, alertOptions, null);
      this.backCommand = new Command("Back", Command.BACK, 2);
      this.saveCommand = new Command("Save", Command.OK, 0);
      this.addCommand(this.backCommand);
      this.addCommand(this.saveCommand);
      this.append(this.nameField);
      this.append(this.idField);
      this.append(this.alertChoice);
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.backCommand) {
         spyScan.getInstance().show(this.previousScreen);
      } else if(command == this.saveCommand) {
         try {
            ScanDeviceStore.getInstance().openStore();
            byte[] record = this.buildRecord();

            try {
               // setRecord replaces the record with this id. A failure goes to the error alert
               // below, after the store is closed.
               ScanDeviceStore.getInstance().store.setRecord(this.recordIndex, record, 0, record.length);
            } finally {
               ScanDeviceStore.getInstance().closeStore();
            }

            // SendTask runs only after the record has been saved and the store closed; a failed
            // setRecord skips it.
            SendTask.getInstance().setNext(DeviceListForm.getInstance());
            spyScan.getInstance().show(SendTask.getInstance());
            this.saveThread = new Thread(SendTask.getInstance());
            this.saveThread.start();
         } catch (Exception e) {
            e.printStackTrace();
            ErrorAlert.getInstance().setString("Service error " + e);
            spyScan.getInstance().show(ErrorAlert.getInstance());
         }
      }

   }

   private byte[] buildRecord() throws IOException {
      ByteArrayOutputStream byteStream = null;
      DataOutputStream dataStream = null;

      byte[] result;
      try {
         byteStream = new ByteArrayOutputStream();
         dataStream = new DataOutputStream(byteStream);
         // An empty name is saved as "device", so the list built from the first string never shows
         // a blank row.
         if(this.nameField.getString().length() < 1) {
            dataStream.writeUTF("device");
         } else {
            dataStream.writeUTF(this.nameField.getString());
         }

         dataStream.writeUTF(this.idField.getString());
         dataStream.writeInt(this.alertChoice.getSelectedIndex());
         result = byteStream.toByteArray();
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

   public final void loadRecord(int recordIndex) {
      ScanDeviceStore.getInstance().openStore();
      // recordIndex is set before the read, so if reading or parsing fails, Save still targets the
      // new id while the fields show the previous values.
      this.recordIndex = recordIndex;

      try {
         byte[] record = ScanDeviceStore.getInstance().readRecord(recordIndex);

         try {
            ByteArrayInputStream byteStream = null;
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
            this.nameField.setString(dataStream.readUTF());
            this.idField.setString(dataStream.readUTF());
            // An index other than 0 or 1 makes setSelectedIndex throw; that is caught below and
            // the old choice stays.
            this.alertChoice.setSelectedIndex(dataStream.readInt(), true);
         } catch (Exception e) {
         }
      } catch (Exception e) {
      }

      ScanDeviceStore.getInstance().closeStore();
   }

   public final void setPreviousScreen(Displayable previousScreen) {
      this.previousScreen = previousScreen;
   }
}

/*
 * Lists the devices stored in the DBscanDev record store and routes the user to add, edit or
 * delete them. The constructor and reloadList both open ScanDeviceStore and walk its records in
 * the order set by a DeviceRecordFilter. For each record they append its leading UTF string as a
 * row and push its id onto the shared IdVector. commandAction turns the selected row back into a
 * record id through IdVector. It then hands that id to UpdateScreen, or deletes the record and
 * starts DeleteTask on a new thread.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;

/**
 * IMPLICIT list of device names. IdVector holds record ids as strings in the same order,
 * so a list position maps straight to a record id.
 */
public final class DeviceListForm extends List implements CommandListener {
   private static DeviceListForm instance;
   private Thread deleteThread;
   private Command addCommand;
   private Command updateCommand;
   private Command deleteCommand;
   private Command backCommand;
   private Image deviceIcon;
   private RecordEnumeration recordEnumerator;
   /**
    * Passed as the comparator argument of enumerateRecords, so it decides the row order; no filter
    * is given, so every record is listed.
    */
   private DeviceRecordFilter recordComparator;
   int comparison;
   private int recordCount;
   private int lastRecordId = 0;
   private int selectedRecordId;

   public static DeviceListForm getInstance() {
      if(instance == null) {
         instance = new DeviceListForm();
      }

      return instance;
   }

   public DeviceListForm() {
      super("Device DB", List.IMPLICIT);
      instance = this;

      try {
         // If the image cannot be loaded, deviceIcon stays null and rows are appended with no
         // image.
         this.deviceIcon = Image.createImage("/is.png");
      } catch (Exception e) {
         e.printStackTrace();
         SuccessAlert.getInstance().setString("Error 1 " + e);
         spyScan.getInstance().show(SuccessAlert.getInstance());
      }

      this.recordComparator = new DeviceRecordFilter(this);

      try {
         // Any exception while reading ends the fill silently, keeping the rows appended so far.
         ScanDeviceStore.getInstance().openStore();
         // With keepUpdated false, the enumeration is a snapshot of the ids present when it is
         // built.
         this.recordEnumerator = ScanDeviceStore.getInstance().store.enumerateRecords(null, this.recordComparator, false);

         while(this.recordEnumerator.hasNextElement()) {
            this.lastRecordId = this.recordEnumerator.nextRecordId();
            this.append(readDeviceLabel(ScanDeviceStore.getInstance().readRecord(this.lastRecordId)), this.deviceIcon);
            IdVector.getInstance().addElement(this.lastRecordId + "");
         }

         ScanDeviceStore.getInstance().closeStore();
      } catch (Exception e) {
      }

      // Add, Update and Delete share the OK type and are ordered by priorities 1 to 3; Back has
      // priority 5.
      this.addCommand = new Command("Add", Command.OK, 1);
      this.updateCommand = new Command("Update", Command.OK, 2);
      this.deleteCommand = new Command("Delete", Command.OK, 3);
      this.backCommand = new Command("Back", Command.BACK, 5);
      this.addCommand(this.addCommand);
      this.addCommand(this.updateCommand);
      this.addCommand(this.backCommand);
      this.addCommand(this.deleteCommand);
      this.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.backCommand) {
         spyScan.getInstance().show(MainMenu.getInstance());
      } else if(command == this.addCommand) {
         DeviceSelector.getInstance().setIndex(101);
         // DeviceSelector gets an index and this list as its previous screen before it is shown.
         DeviceSelector.getInstance().setPrevious(this);
         spyScan.getInstance().show(DeviceSelector.getInstance());
      } else if(this.getSelectedIndex() < 0) {
         // An empty list has no selection, so Update and Delete have no record to act on.
      } else if(command == this.updateCommand || command == SELECT_COMMAND) {
         // SELECT_COMMAND is what an IMPLICIT list fires when a row is picked, so picking a row
         // opens it the same way as Update.
         UpdateScreen.getInstance().setPreviousScreen(this);
         // Looks up the record id at the selected position.
         this.selectedRecordId = Integer.parseInt((String)IdVector.getInstance().elementAt(this.getSelectedIndex()));
         UpdateScreen.getInstance().loadRecord(this.selectedRecordId);
         spyScan.getInstance().show(UpdateScreen.getInstance());
      } else if(command == this.deleteCommand) {
         // This branch deletes the record but leaves the rows and IdVector as they are.
         ScanDeviceStore.getInstance().openStore();
         this.selectedRecordId = Integer.parseInt((String)IdVector.getInstance().elementAt(this.getSelectedIndex()));

         try {
            ScanDeviceStore.getInstance().store.deleteRecord(this.selectedRecordId);
         } catch (Exception e) {
            System.out.println("Eccezione: " + e);
         }

         ScanDeviceStore.getInstance().closeStore();
         // DeleteTask is shown and started on a new thread only after the store has been closed.
         spyScan.getInstance().show(DeleteTask.getInstance());
         this.deleteThread = new Thread(DeleteTask.getInstance());
         this.deleteThread.start();
      }

   }

   /**
    * Returns the first UTF string of a record, which is the name that UpdateScreen.buildRecord
    * writes first. Example: a record written with writeUTF("phone") starts with the two-byte
    * length 5 and then the five bytes, and readUTF returns "phone".
    */
   private static String readDeviceLabel(byte[] record) throws IOException {
      ByteArrayInputStream byteStream = null;
      DataInputStream dataStream = null;

      try {
         byteStream = new ByteArrayInputStream(record);
         dataStream = new DataInputStream(byteStream);
      } catch (Exception e) {
      }

      dataStream.close();
      byteStream.close();
      return dataStream.readUTF();
   }

   /**
    * Rebuilds the rows and IdVector from scratch. It counts records with the store opened and
    * closed, and reopens the store only when there is something to list. With zero records
    * IdVector is left as it was, but the empty list has no selection, so commandAction never reads
    * it.
    */
   public final void reloadList() {
      try {
         this.deleteAll();
         ScanDeviceStore.getInstance().openStore();
         this.recordCount = ScanDeviceStore.getInstance().countRecords();
         ScanDeviceStore.getInstance().closeStore();
         if(this.recordCount > 0) {
            this.setTitle("Devices List");
            IdVector ids = IdVector.getInstance();
            ids.removeAllElements();
            ScanDeviceStore.getInstance().openStore();
            this.recordEnumerator = ScanDeviceStore.getInstance().store.enumerateRecords(null, this.recordComparator, false);

            while(this.recordEnumerator.hasNextElement()) {
               this.lastRecordId = this.recordEnumerator.nextRecordId();
               this.append(readDeviceLabel(ScanDeviceStore.getInstance().readRecord(this.lastRecordId)), this.deviceIcon);
               ids.addElement(this.lastRecordId + "");
            }

            ScanDeviceStore.getInstance().closeStore();
         } else {
            this.setTitle("Empty List");
         }
      } catch (Exception e) {
         // A failure keeps the rows appended before it and prints the last record count.
         System.out.println(e);
         System.out.println("error x " + this.recordCount);
      }

   }

   /**
    * Does the same read as readDeviceLabel but declares no checked exception: an IOException is
    * rethrown unchanged through sneakyThrow.
    */
   public static String readDeviceName(byte[] record) {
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
         return dataStream.readUTF();
      } catch (IOException e) {
         // sneakyThrow never returns; the throw keyword here only tells the compiler that this
         // path ends.
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // At the call site T is inferred as RuntimeException, so the cast is unchecked and the
      // original exception object is thrown as it is.
      throw (T) thrown;
   }
}

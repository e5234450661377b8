/*
 * The same open, read, count and close wrapper, for the DBscanDev store that holds one record per
 * device. Every exception is swallowed, as in RubricaStore.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class ScanDeviceStore {
   private static ScanDeviceStore instance;
   public RecordStore store;

   public static ScanDeviceStore getInstance() {
      if(instance == null) {
         instance = new ScanDeviceStore();
      }

      return instance;
   }

   private ScanDeviceStore() {
   }

   public final byte[] readRecord(int recordIndex) {
      // Records over 82 bytes make getRecord throw, and the zeroed buffer is returned instead.
      byte[] buffer = new byte[82];

      try {
         this.store.getRecord(recordIndex, buffer, 0);
      } catch (Exception e) {
      }

      return buffer;
   }

   public final int getRecordCount() {
      int count = 0;

      try {
         count = this.store.getNumRecords();
      } catch (Exception e) {
      }

      return count;
   }

   /**
    * Same as getRecordCount; DeviceListForm.reloadList uses this one.
    */
   public final int countRecords() {
      int count = 0;

      try {
         count = this.store.getNumRecords();
      } catch (Exception e) {
      }

      return count;
   }

   public final void openStore() {
      try {
         // On failure the store field keeps its previous value, which may be a store that has
         // already been closed.
         this.store = RecordStore.openRecordStore("DBscanDev", true);
      } catch (Exception e) {
      }

   }

   public final void closeStore() {
      // Closes only if a store was opened at some point.
      if(this.store != null) {
         try {
            this.store.closeRecordStore();
         } catch (Exception e) {
            System.err.println("Failed to close RMS in person put, cause:\n" + e);
            e.printStackTrace();
         }

      }
   }
}

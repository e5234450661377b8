/*
 * A thin wrapper around the DBRubrica record store, with a public store field. Callers call
 * openStore, then use the helpers or store directly, then call closeStore. The helpers swallow
 * their exceptions, so a failure shows up only as an unfilled buffer, a count of 0 or an unchanged
 * store.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RubricaStore {
   private static RubricaStore instance;
   public RecordStore store;

   public static RubricaStore getInstance() {
      if(instance == null) {
         instance = new RubricaStore();
      }

      return instance;
   }

   private RubricaStore() {
   }

   public final void addRecord(byte[] data) {
      try {
         this.store.addRecord(data, 0, data.length);
      } catch (Exception e) {
      }

   }

   public final byte[] readRecord(int recordIndex) {
      // A record longer than 82 bytes does not fit this buffer; getRecord then throws and the
      // buffer is returned all zeros.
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

   public final void openStore() {
      try {
         // The true flag creates the store if it does not exist yet.
         this.store = RecordStore.openRecordStore("DBRubrica", true);
      } catch (Exception e) {
      }

   }

   /**
    * MIDP closes a record store only once closeRecordStore has been called as many times as
    * openRecordStore, so every open needs a matching close.
    */
   public final void closeStore() {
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

/*
 * Loads the int at the start of record 2 of the DBRubrica store into the public recordValue field.
 * UnlockForm writes 1 into that record on a matching code and then calls loadValue, so the new
 * value is read right after the write.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class RecordCounter {
   private static RecordCounter instance;
   public int recordValue = 0;

   public static RecordCounter getInstance() {
      if(instance == null) {
         instance = new RecordCounter();
      }

      return instance;
   }

   public RecordCounter() {
      instance = this;
   }

   public final void loadValue() {
      // loadValue opens and closes the store itself, so callers need not have it open.
      RubricaStore.getInstance().openStore();

      try {
         // If the record cannot be read, readRecord returns its unfilled 82-byte buffer and
         // readInt gives 0.
         this.parseValue(RubricaStore.getInstance().readRecord(2));
      } catch (Exception e) {
         ErrorAlert.getInstance().setString("" + e);
         spyScan.getInstance().show(ErrorAlert.getInstance());
      }

      RubricaStore.getInstance().closeStore();
   }

   private void parseValue(byte[] record) throws IOException {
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
      // Reads the first four bytes as a big-endian int.
      this.recordValue = dataStream.readInt();
   }
}

/*
 * A single shared Vector, created on the first getInstance call.
 */
package unnamed;

import java.util.Vector;

public final class CacheVector extends Vector {
   private static CacheVector instance;

   public static CacheVector getInstance() {
      if(instance == null) {
         instance = new CacheVector();
      }

      return instance;
   }

   /**
    * The constructor records itself as the shared instance, so a direct new call replaces whatever
    * getInstance returned before.
    */
   public CacheVector() {
      instance = this;
   }
}

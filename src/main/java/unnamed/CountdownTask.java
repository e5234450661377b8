/*
 * Counts seconds down in the title of LinkScreens' unlockCanvas, then tells that canvas to show
 * its continue option and repaint. It sleeps a second per step, so it is meant to run on its own
 * thread.
 */
package unnamed;

public final class CountdownTask implements Runnable {
   private static CountdownTask instance;
   private int elapsedSeconds = 0;
   private int durationSeconds = 20;

   public static CountdownTask getInstance() {
      if(instance == null) {
         instance = new CountdownTask();
      }

      return instance;
   }

   public final void run() {
      // run resets both counters, so elapsed goes 0 to 15 and the title shows 15 down to 0:
      // sixteen updates, whatever the fields held before.
      this.elapsedSeconds = 0;
      this.durationSeconds = 15;

      while(this.elapsedSeconds <= this.durationSeconds) {
         LinkScreens.getInstance().unlockCanvas.setTitle("Cool links (" + (this.durationSeconds - this.elapsedSeconds) + ")");

         try {
            Thread.sleep(1000L);
            // If the sleep throws, the increment is skipped and that second is shown again.
            ++this.elapsedSeconds;
         } catch (Exception e) {
         }
      }

      LinkScreens.getInstance().unlockCanvas.showContinue();
      LinkScreens.getInstance().unlockCanvas.repaint();
   }
}

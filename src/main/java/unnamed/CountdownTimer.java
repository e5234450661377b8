package unnamed;

/**
 * Countdown Wrapper
 */
public final class CountdownTimer implements Runnable {

	// Instance
	private static CountdownTimer instance;

	// Default timeout 10 sec
	private int elapsed = 0, total = 10;

	/**
	 * Generate a unique instance
	 */
	public static CountdownTimer getInstance() {
		if (null == instance) {
			instance = new CountdownTimer();
		}
		return instance;
	}

	/**
	 * The countdown is inclusive, so total = 15 shows 15 down to 0 over about 16 seconds. It
	 * always overrides the default of 10.
	 */
	public final void run() {
		// Start countdown when used
		elapsed = 0;
		// Set timeout value here
		total = 15;
		// If sleep is interrupted, elapsed is not incremented, so that second is repeated.
		while (elapsed <= total) {
			PromoCanvas.getInstance().setTitle("Cool links (" + (total - elapsed) + ")");
			try {
				// one secont wait
				Thread.sleep(1000);
				// count the elapsed second
				++elapsed;
			} catch (Exception e) {
			}
		}
		// Continue is enabled only after the loop ends. repaint() then refreshes the canvas.
		PromoCanvas.getInstance().enableContinue();
		PromoCanvas.getInstance().repaint();
	}
}

/*
 * Polling helper for the map-screen tests: each pass runs what is queued on the main looper, then
 * sleeps 20 ms so that other threads can move on.
 */
package es.norvoro;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: lets background tasks run while the main looper runs what they post. */
public final class Waiting {

	private Waiting() {
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !condition.getAsBoolean();) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// The condition is checked once more after the loop, so a timeout fails through
		// assertTrue.
		assertTrue(condition.getAsBoolean());
	}
}

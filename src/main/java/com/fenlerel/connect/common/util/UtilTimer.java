/*
 * Keeps one stopwatch per thread, created on that thread's first use. Each read returns the
 * milliseconds since the previous read or ping on the same thread and resets the mark. ping logs
 * that interval through UtilLogger.log.
 */
package com.fenlerel.connect.common.util;

public class UtilTimer {

	private static final ThreadLocal<Timer> timer = new ThreadLocal<>();

	private static void assertTimer() {
		if (timer.get() == null) {
			timer.set(new Timer());
		}
	}

	synchronized public static long elapsed() {
		assertTimer();
		return timer.get().elapsed();
	}

	synchronized private static void ping() {
		ping("");
	}

	synchronized private static void ping(String s) {
		assertTimer();
		timer.get().ping(s);
	}

	public static class Timer {
		private long lastPing;

		private Timer() {
			this.lastPing = System.currentTimeMillis();
		}

		public long elapsed() {
			long now = System.currentTimeMillis();
			// On a thread's first call, assertTimer has only just created the Timer, so the result
			// is about 0.
			long elapsed = now - lastPing;
			lastPing = now;
			return elapsed;
		}

		public void ping(String s) {
			long now = System.currentTimeMillis();
			UtilLogger.log("ping:", now - lastPing, s);
			lastPing = now;
		}
	}
}

/*
 * Hands out increasing ids shared across all threads of the process.
 */
package com.cydelix.client.util;

import java.util.concurrent.atomic.AtomicLong;

public class Util {

	private static final AtomicLong lastId = new AtomicLong();

	/**
	 * An id no earlier call of this process got: the current time in milliseconds, or one more
	 * than the last id when the clock has not moved on.
	 */
	public static long getUniqueId() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = lastId.get();
			// With the clock at 1000 for two calls, the ids are 1000 then 1001; a clock stepping
			// back still yields last plus one.
			long next = now > last ? now : last + 1;
			if (lastId.compareAndSet(last, next)) {
				return next;
			}
		}
	}
}

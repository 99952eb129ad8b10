package com.evreto.commons.utils;

/**
 * Durations in words for people, e.g. 5430000 ms gives "1h 30m 30s".
 */
public class HumanTime {
	private static final long[] UNITS = { 24 * 60 * 60 * 1000L, 60 * 60 * 1000L, 60 * 1000L, 1000L, 1L };
	private static final String[] NAMES = { "d", "h", "m", "s", "ms" };

	/**
	 * Every non-zero unit from days down to milliseconds; 0 gives "0s".
	 */
	public static String exactly(long millis) {
		if (millis < 0) return "-" + exactly(-millis);
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < UNITS.length; i++) {
			long count = millis / UNITS[i];
			millis %= UNITS[i];
			if (count == 0) continue;
			if (buf.length() > 0) buf.append(' ');
			buf.append(count).append(NAMES[i]);
		}
		return buf.length() == 0 ? "0s" : buf.toString();
	}
}

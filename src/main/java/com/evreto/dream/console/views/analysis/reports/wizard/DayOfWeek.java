package com.evreto.dream.console.views.analysis.reports.wizard;

import org.joda.time.DateTimeConstants;

/**
 * The day a report's week starts on, with the joda day numbers the schedule stores (Monday 1 to
 * Sunday 7).
 */
public enum DayOfWeek {
	MONDAY(DateTimeConstants.MONDAY),
	TUESDAY(DateTimeConstants.TUESDAY),
	WEDNESDAY(DateTimeConstants.WEDNESDAY),
	THURSDAY(DateTimeConstants.THURSDAY),
	FRIDAY(DateTimeConstants.FRIDAY),
	SATURDAY(DateTimeConstants.SATURDAY),
	SUNDAY(DateTimeConstants.SUNDAY);

	private final int joda;

	private DayOfWeek(int joda) {
		this.joda = joda;
	}

	public int toJoda() {
		return joda;
	}

	/**
	 * Null for a number outside 1 to 7.
	 */
	public static DayOfWeek fromJoda(int joda) {
		for (DayOfWeek day : values()) {
			if (day.joda == joda)
				return day;
		}
		return null;
	}
}

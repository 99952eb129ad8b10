// Stand-in for DatePeriod of the JIDE gantt/scale library (commercial, not served here).
package com.jidesoft.scale;

import java.util.Calendar;

/**
 * A period of a number of units of one calendar field, e.g. one day. Its starts fall where the
 * field value plus the offset is a multiple of the amount.
 */
public class DatePeriod implements Period {

	public static final DatePeriod HOUR_OF_DAY = new DatePeriod(Calendar.HOUR_OF_DAY, 1, 0);
	public static final DatePeriod DAY_OF_MONTH = new DatePeriod(Calendar.DAY_OF_MONTH, 1, 0);
	public static final DatePeriod MONTH = new DatePeriod(Calendar.MONTH, 1, 0);

	private final int calendarField;
	private final int amount;
	private final int offset;

	public DatePeriod(int calendarField, int amount, int offset) {
		this.calendarField = calendarField;
		this.amount = amount;
		this.offset = offset;
	}

	public int getCalendarField() {
		return calendarField;
	}

	public int getAmount() {
		return amount;
	}

	public int getOffset() {
		return offset;
	}
}

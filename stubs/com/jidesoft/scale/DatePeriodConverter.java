// Stand-in for DatePeriodConverter of the JIDE gantt/scale library (commercial, not served here).
package com.jidesoft.scale;

import java.text.DateFormat;
import java.util.Date;

/**
 * Names the periods of a scale row: a short text for the cell and a long one for its tooltip.
 */
public class DatePeriodConverter {

	private final DateFormat format;
	private final DateFormat longFormat;

	/** @param name the name of the row, for the user; the cells show only the formatted dates */
	public DatePeriodConverter(String name, DateFormat format, DateFormat longFormat) {
		this.format = format;
		this.longFormat = longFormat;
	}

	public String toString(Date periodStart) {
		return format.format(periodStart);
	}

	public String toLongString(Date periodStart) {
		return longFormat.format(periodStart);
	}
}

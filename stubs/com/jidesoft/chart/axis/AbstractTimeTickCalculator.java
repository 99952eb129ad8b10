// Stand-in for AbstractTimeTickCalculator of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Ticks over a range of times, in a time zone, optionally in one fixed date format. */
public abstract class AbstractTimeTickCalculator implements TickCalculator<Date> {

	private TimeZone timeZone = TimeZone.getDefault();
	private DateFormat dateFormat;

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/** The format all tick labels use, or null to let the calculator choose one per step. */
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}
}

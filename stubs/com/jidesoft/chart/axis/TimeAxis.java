// Stand-in for TimeAxis of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

import com.jidesoft.range.TimeRange;

import java.util.TimeZone;

/** An axis over times in milliseconds, with ticks in its time zone. */
public class TimeAxis extends Axis {

	private TimeZone timeZone = TimeZone.getDefault();

	public TimeAxis(TimeRange range) {
		super(range);
		setTickCalculator(new DefaultTimeTickCalculator());
	}

	public TimeAxis(long from, long to) {
		this(new TimeRange(from, to));
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	/** Also the zone of the tick calculator, if it is a time one. */
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
		if (getTickCalculator() instanceof AbstractTimeTickCalculator)
			((AbstractTimeTickCalculator) getTickCalculator()).setTimeZone(timeZone);
	}
}

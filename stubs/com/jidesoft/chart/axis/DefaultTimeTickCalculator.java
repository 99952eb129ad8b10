// Stand-in for DefaultTimeTickCalculator of the JIDE charts library (commercial, not served here).
package com.jidesoft.chart.axis;

import com.jidesoft.range.Range;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Ticks at the first of these steps that gives at most 10 ticks: 1, 5, 15, 30 seconds, 1, 5, 15,
 * 30 minutes, 1, 2, 3, 6, 12 hours, 1, 2, 7 days, 1, 3 months, 1 year; each step has its label
 * format.
 */
public class DefaultTimeTickCalculator extends AbstractTimeTickCalculator {

	private static final int[][] STEPS = {
		{ Calendar.SECOND, 1 }, { Calendar.SECOND, 5 }, { Calendar.SECOND, 15 }, { Calendar.SECOND, 30 },
		{ Calendar.MINUTE, 1 }, { Calendar.MINUTE, 5 }, { Calendar.MINUTE, 15 }, { Calendar.MINUTE, 30 },
		{ Calendar.HOUR_OF_DAY, 1 }, { Calendar.HOUR_OF_DAY, 2 }, { Calendar.HOUR_OF_DAY, 3 }, { Calendar.HOUR_OF_DAY, 6 },
		{ Calendar.HOUR_OF_DAY, 12 }, { Calendar.DAY_OF_MONTH, 1 }, { Calendar.DAY_OF_MONTH, 2 }, { Calendar.DAY_OF_MONTH, 7 },
		{ Calendar.MONTH, 1 }, { Calendar.MONTH, 3 }, { Calendar.YEAR, 1 } };
	private static final long[] MILLIS = { 1000L, 5000L, 15000L, 30000L, 60000L, 300000L, 900000L, 1800000L, 3600000L,
		7200000L, 10800000L, 21600000L, 43200000L, 86400000L, 172800000L, 604800000L, 2592000000L, 7776000000L, 31536000000L };

	@Override
	public Tick[] calculateTicks(Range<Date> range) {
		double min = range.minimum(), max = range.maximum();
		if (!(max > min))
			return new Tick[0];
		int s = 0;
		while (s < STEPS.length - 1 && (max - min) / MILLIS[s] > 10)
			s++;
		int field = STEPS[s][0], amount = STEPS[s][1];
		DateFormat format = getDateFormat() != null ? getDateFormat() : new SimpleDateFormat(
				field == Calendar.SECOND ? "HH:mm:ss" : field == Calendar.MINUTE || field == Calendar.HOUR_OF_DAY ? "HH:mm"
				: field == Calendar.DAY_OF_MONTH ? "dd-MMM" : field == Calendar.MONTH ? "MMM-yy" : "yyyy");
		format.setTimeZone(getTimeZone());

		// The first tick is the range start rounded down to the step's field.
		Calendar c = Calendar.getInstance(getTimeZone());
		c.setTimeInMillis((long) min);
		int[] finer = { Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH };
		int[] order = { Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR };
		for (int i = 0; i < order.length && order[i] != field; i++)
			c.set(finer[i + 1], c.getActualMinimum(finer[i + 1]));
		c.set(Calendar.MILLISECOND, 0);
		c.set(field, c.get(field) - (c.get(field) - c.getActualMinimum(field)) % amount);

		List<Tick> ticks = new ArrayList<Tick>();
		for (; c.getTimeInMillis() <= max; c.add(field, amount)) {
			if (c.getTimeInMillis() >= min)
				ticks.add(new Tick(c.getTimeInMillis(), format.format(c.getTime())));
		}
		return ticks.toArray(new Tick[ticks.size()]);
	}
}

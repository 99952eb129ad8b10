/*
 * Computes labelled time-axis ticks for sensor charts from a millisecond date range.
 * calculateTicks measures the spread in seconds using two calendars in the calculator's time zone
 * and rounds the lower end down with min. It then picks a step size and a label pattern by range
 * band; under one second it searches decimal-based steps instead. Ticks run from the rounded start
 * to the raw range maximum, and a date format set on the superclass overrides the chosen pattern.
 * The diff helpers chain from an absolute millisecond difference and return fractional values, and
 * max rounds an end upward with similar bands.
 */
package com.evreto.dream.console.views.analysis.chart;

import com.jidesoft.chart.axis.AbstractTimeTickCalculator;
import com.jidesoft.chart.axis.Tick;
import com.jidesoft.range.Range;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.views.analysis.AnalysisHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SensorChartTickCalculator extends AbstractTimeTickCalculator {

	/**
	 * Lower and upper bound on the interval count for the sub-second step search; their ratio must
	 * stay at least 2 so that doubling or halving the step cannot jump past the window.
	 */
	private static double minIntervals = 4.0;

	private static double maxIntervals = 10.0;

	/**
	 * Label pattern kept by the bands that do not pick their own (under one second, and one to
	 * four hours), unless the superclass date format is set.
	 */
	private DateFormat defaultDateFormat;

	/**
	 * Constructor
	 * 
	 * @param tz
	 *            the time zone used for the ticks
	 */
	public SensorChartTickCalculator(TimeZone tz) {
		// The time zone is set first because the default format is built for it.
		setTimeZone(tz);

		defaultDateFormat = AnalysisHelper.getDateFormat("HH:mm:ss", tz);
	}

	/**
	 * Gets the defaultDateFormat attribute of this tick calculator
	 * 
	 * @return The defaultDateFormat value
	 */
	public DateFormat getDefaultDateFormat() {
		return defaultDateFormat;
	}

	/**
	 * Sets the default date format used for the tick labels
	 * 
	 * @param defaultDateFormat
	 *            a date format
	 */
	public void setDefaultDateFormat(DateFormat defaultDateFormat) {
		this.defaultDateFormat = defaultDateFormat;
	}

	public Tick[] calculateTicks(Range<Date> r) {

		DateFormat dateFormat = getDefaultDateFormat();

		double maxValue = r.maximum();
		double minValue = r.minimum();

		double start = r.minimum();
		double end = r.maximum();

		// interval times
		double increment;

		// Both calendars take the calculator's time zone so that min rounds to hour, day and week
		// boundaries in that zone.
		Calendar c1 = Helper.getTargetCalendar();
		c1.setTimeZone(getTimeZone());

		Calendar c2 = Helper.getTargetCalendar();
		c2.setTimeZone(getTimeZone());

		c1.setTimeInMillis((long) r.minimum());
		c2.setTimeInMillis((long) r.maximum());

		// start is rounded down from c1, the range minimum, so it can fall before the range; the
		// tick loop skips such positions. Example: 13:45 to 17:30 is a 3.75 hour spread, so min
		// gives 12:00.
		Calendar roundedDown = min(c1, c2);

		start = roundedDown.getTimeInMillis();
		// Absolute spread in seconds, which selects the band below.
		double range = secondsDiff(c1, c2);

		// Below one second the step is found in milliseconds: start from the power of ten one
		// decade under the spread, then halve or double until 4 to 10 intervals fit. Example: 101
		// ms gives power ceil(2.004 - 1) = 2, step 100 (1.01 intervals), then 50, then 25, giving
		// 4.04 intervals.
		if (range < 1.00) {
			if (minValue > maxValue) {
				minValue = maxValue;
			}
			range = maxValue - minValue;
			// A zero or negative spread is floored so log10 stays finite and the search still
			// ends.
			if (range < 0.00000001) {
				range = 0.00000001;
			}
			double rangeLog = Math.log10(range);
			double power = Math.ceil(rangeLog - 1);

			increment = Math.pow(10, power);

			assert maxIntervals / minIntervals >= 2.0;

			// numIntervals is measured before the step changes, so a pass that adjusts the step
			// never breaks; the next pass measures again.
			while (true) {
				double numIntervals = range / increment;

				if (numIntervals > maxIntervals) {
					// Try again with new increment
					increment *= 2;
				} else if (numIntervals < minIntervals) {
					// Try again with new increment
					increment /= 2;

				}

				if ((numIntervals >= minIntervals) && (numIntervals <= maxIntervals)) {
					break;
				}

			}
		} else {
			// Bands are in seconds, and each may rescale range to minutes, hours or days before
			// picking a step. Example: 90 s falls in the 40 to 120 s group, giving 15 s steps
			// labelled HH:mm:ss.
			if (range >= 1D && range <= 180D) {
				dateFormat = AnalysisHelper.getDateFormat("HH:mm:ss", getTimeZone());

				if (range < 10D) {
					increment = 1000D; // 1 sec = 1000ms
				} else if (range < 20D) {
					increment = 5000D;
				} else if (range < 40D) {
					increment = 5000D;
				} else if (range <= 120D) {
					increment = 15000D;
				} else if (range <= 180D) {
					increment = 30000D;
				} else {
					throw new RuntimeException("Unexpected argument");
				}
			} else if (range > 180D && range <= 3600D) {
				dateFormat = AnalysisHelper.getDateFormat("HH:mm", getTimeZone());

				range /= 60D; // range in minutes

				if (range < 10D) { // less than 10 min
					increment = 60000D; // + one min
				} else if (range < 20D) { // less than 20 min
					increment = 300000D; // + 5 min
				} else if (range < 40D) { // less than 40 min
					increment = 300000D; // +5 min
				} else if (range <= 60D) { // up to 60 min
					increment = 900000D; // + 15 min
				} else {
					throw new RuntimeException("Unexpected argument; range = " + range);
				}
			} else if (range > 3600D && range <= 14400D) {
				// One to four hours keeps the current format, with 15 minute steps under two hours
				// and 30 minute steps otherwise.
				range /= 3600D; // to hours

				if (range < 2D) { // less than 2 h
					// in 15m increments
					increment = 900000D; // 15 min in millis
				} else {
					increment = 1800000D; // 30 min in millis
				}
			} else if (range > 14400D && range <= 86400D) {
				dateFormat = AnalysisHelper.getDateFormat("HH:mm", getTimeZone());

				// Four to 24 hours uses hourly steps under 10 hours and two-hour steps up to a
				// day.
				range /= 3600D; // to hours

				if (range < 10D) { // less than 10 h
					increment = 3600000D; // 1 h in millis
				} else if (range <= 24D) {
					increment = 7200000D; // by 2 h
				} else if (range > 24) {
					increment = 43200000D; // 12 h in millis
				} else {
					throw new RuntimeException("Unexpected argument; range = " + range);
				}
			} else if (range > 86400D && range <= 259200D) { // between 1 day and 3 days
				dateFormat = AnalysisHelper.getDateFormat("dd-MMM HH:mm", getTimeZone());

				increment = 43200000D; // 12 h in millis
			} else {
				// Beyond three days the range is in days, and the label pattern coarsens with the
				// step, down to year-only labels.
				dateFormat = AnalysisHelper.getDateFormat("dd-MMM", getTimeZone());

				range /= 86400D; // to Days

				if (range < 10D) { // less than 10 days
					increment = 86400000D; // 1 day in millis
				} else if (range <= 20D) { // up to 20 days
					increment = 172800000D; // 2 days in millis
				} else if (range <= 100D) { // up to 100 days
					// in 7 day increments
					increment = 604800000D; // 7 days in millis
				} else if (range <= 365.25D) { // up to 365.25 days;
												// single year
					dateFormat = AnalysisHelper.getDateFormat("MMM-yy", getTimeZone());

					increment = 2628288D * 1000D; // 1 month in millis
				} else if (range <= 365.25D * 3D) { // up to 3 years
					dateFormat = AnalysisHelper.getDateFormat("MMM-yy", getTimeZone());

					increment = 7884D * 1000D * 1000D; // 3 months in millis
				} else if (range <= 365.25D * 20D) { // up to 20 years
					dateFormat = AnalysisHelper.getDateFormat("yy", getTimeZone());

					increment = 31557600D * 1000D; // 1 year in millis
				} else if (range <= 365.25D * 100D) { // up to 100 years
					dateFormat = AnalysisHelper.getDateFormat("yyyy", getTimeZone());

					increment = 31557600D * 10D * 1000D; // 10 years in millis
				} else {
					// Beyond 100 years a single midpoint tick labelled Out of Range is returned
					// before the tick loop runs.
					Tick[] ticks = new Tick[1];
					ticks[0] = new Tick((start + end) / 2, "Out of Range");
					return ticks;
				}

			}
		}

		List<Double> tickList = new ArrayList<Double>();
		// Steps from the rounded start to the raw maximum; equal ends or a non-positive step give
		// no ticks, and positions before the minimum are dropped.
		for (double x = start; x <= end; x += increment) {
			if (start != end && increment > 0) {
				if (x >= r.minimum()) {
					tickList.add(x);
				}
			} else {
				break;
			}
		}

		// A format set on the superclass wins over the band's pattern.
		if (getDateFormat() != null) {
			dateFormat = getDateFormat();
		}

		Tick[] ticks = new Tick[tickList.size()];
		// The chosen format object itself gets the calculator's time zone, so this also changes
		// the stored default format when that is the one in use.
		dateFormat.setTimeZone(getTimeZone());

		for (int i = 0; i < tickList.size(); i++) {
			Double tickPos = tickList.get(i);

			// Positions are truncated to whole milliseconds for formatting.
			Date date = new Date(tickPos.longValue());

			ticks[i] = new Tick(tickPos, dateFormat.format(date));

		}

		return ticks;
	}

	/**
	 * Returns a copy of c1 rounded down to a boundary chosen by the spread between c1 and c2; a
	 * spread of one second or less leaves it unrounded. Example: a spread over 10 years starting
	 * in 2017 gives 3 January 2010 at midnight.
	 */
	public static Calendar min(Calendar c1, Calendar c2) {
		Calendar result = Helper.getTargetCalendar();
		result.setTimeZone(c1.getTimeZone());
		result.setTimeInMillis(c1.getTimeInMillis());

		if (yearsDiff(c1, c2) > 10) {
			int year = c1.get(Calendar.YEAR);
			int decade = (int) (10 * Math.floor(year / 10.0));
			result.set(Calendar.YEAR, decade);
			result.set(Calendar.DATE, 3);
			result.set(Calendar.MONTH, 0);
			result.set(Calendar.HOUR_OF_DAY, 0);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);
		} else if (yearsDiff(c1, c2) > 1) {
			result.set(Calendar.DATE, 1);
			result.set(Calendar.MONTH, 0);
			result.set(Calendar.HOUR_OF_DAY, 12);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);
		} else if (weeksDiff(c1, c2) > 10) {
			int day = c1.get(Calendar.DATE);

			result.set(Calendar.DATE, 15);

			if (day < 15) {
				result.add(Calendar.MONTH, -1);
			}

			int month = c1.get(Calendar.MONTH);
			result.set(Calendar.MONTH, 5);

			if (month < 5) {
				result.add(Calendar.YEAR, -1);
			}

			result.set(Calendar.HOUR_OF_DAY, 12);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);
		} else if (weeksDiff(c1, c2) > 1) {
			result.set(Calendar.HOUR_OF_DAY, 12);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);

			// Steps back to the Sunday of the same week; Calendar.SUNDAY is 1, so a Wednesday (4)
			// moves back three days.
			int dayOfWeek = result.get(Calendar.DAY_OF_WEEK);

			if (dayOfWeek != Calendar.SUNDAY) {
				int diff = dayOfWeek - Calendar.SUNDAY;
				result.add(Calendar.DATE, -diff);
			}

		} else if (daysDiff(c1, c2) > 1) {
			result.set(Calendar.HOUR_OF_DAY, 0);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);
		} else if (hoursDiff(c1, c2) > 1) {

			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);

			// Drops an odd hour to the even one below, so 13:45 becomes 12:00.
			int hour = result.get(Calendar.HOUR_OF_DAY);
			if (hour % 2 == 1) { // not even
				result.add(Calendar.HOUR_OF_DAY, -1);
			}
		} else if (minutesDiff(c1, c2) > 1) {
			// Spreads of over a minute round to the top of the hour, not of the minute.
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);
		} else if (secondsDiff(c1, c2) > 1) {
			result.set(Calendar.MILLISECOND, 0);
			result.set(Calendar.SECOND, 0);
		}

		return result;
	}

	/**
	 * Returns c2 rounded up by a band chosen from the spread, like min but with no ten-week band.
	 * Example: c2 at 14:20 with a 30 minute spread moves to 14:00 and then one hour on, giving
	 * 15:00.
	 */
	static Calendar max(Calendar c1, Calendar c2) {
		Calendar result = Helper.getTargetCalendar();
		result.setTimeZone(c1.getTimeZone());
		result.setTimeInMillis(c2.getTimeInMillis());

		if (yearsDiff(c1, c2) > 10) {
			int year = c2.get(Calendar.YEAR);
			// The year goes up to the next decade, so 2013 gives 1 June 2020 at midnight.
			int decade = (int) (10 * Math.ceil(year / 10.0));
			result.set(Calendar.YEAR, decade);
			result.set(Calendar.MONTH, 5);
			result.set(Calendar.DATE, 1);
			result.set(Calendar.HOUR_OF_DAY, 0);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);
		} else if (yearsDiff(c1, c2) > 1) {
			result.set(Calendar.MONTH, 5);
			result.set(Calendar.DATE, 1);
			result.set(Calendar.HOUR_OF_DAY, 0);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);

			result.add(Calendar.YEAR, 1);
		} else if (weeksDiff(c1, c2) > 1) {
			result.set(Calendar.HOUR_OF_DAY, 0);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);

			result.add(Calendar.DATE, 1);
		} else if (daysDiff(c1, c2) > 1) {
			result.set(Calendar.HOUR_OF_DAY, 0);
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);

			result.add(Calendar.DATE, 1);
		} else if (hoursDiff(c1, c2) > 1) {
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);

			result.add(Calendar.HOUR_OF_DAY, 1);
		} else if (minutesDiff(c1, c2) > 1) {
			result.set(Calendar.MINUTE, 0);
			result.set(Calendar.SECOND, 0);
			result.set(Calendar.MILLISECOND, 0);

			result.add(Calendar.HOUR_OF_DAY, 1);
		} else if (secondsDiff(c1, c2) > 1) {
			result.set(Calendar.MILLISECOND, 0);

			result.add(Calendar.SECOND, 1);
		}

		return result;
	}

	/**
	 * Each unit chains from the one below by fractional division, so a year here is 52 weeks (364
	 * days), and the band tests in min and max compare fractions; for example, 1.5 days passes
	 * daysDiff > 1.
	 */
	public static double yearsDiff(Calendar c1, Calendar c2) {
		return weeksDiff(c1, c2) / 52;
	}

	public static double weeksDiff(Calendar c1, Calendar c2) {
		return daysDiff(c1, c2) / 7;
	}

	public static double daysDiff(Calendar c1, Calendar c2) {
		return hoursDiff(c1, c2) / 24;
	}

	public static double hoursDiff(Calendar c1, Calendar c2) {
		return minutesDiff(c1, c2) / 60;
	}

	public static double minutesDiff(Calendar c1, Calendar c2) {
		return secondsDiff(c1, c2) / 60;
	}

	public static double secondsDiff(Calendar c1, Calendar c2) {
		return millisDiff(c1, c2) / 1000.0;
	}

	/**
	 * The difference is absolute, so argument order does not affect any diff.
	 */
	public static long millisDiff(Calendar c1, Calendar c2) {
		long time1 = c1.getTimeInMillis();
		long time2 = c2.getTimeInMillis();

		return Math.abs(time1 - time2);
	}

}

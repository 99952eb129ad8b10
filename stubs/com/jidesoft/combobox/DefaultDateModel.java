// Stand-in for com.jidesoft.combobox.DefaultDateModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** A date model with a time zone and optional first and last valid dates. */
public class DefaultDateModel implements DateModel {
	private final List<DateModelListener> listeners = new ArrayList<DateModelListener>();
	private TimeZone timeZone = TimeZone.getDefault();
	private Calendar minDate, maxDate;

	public void addDateModelListener(DateModelListener l) {
		listeners.add(l);
	}

	public void removeDateModelListener(DateModelListener l) {
		listeners.remove(l);
	}

	protected void fireDateModelChanged() {
		DateModelEvent e = new DateModelEvent(this);
		for (DateModelListener l : new ArrayList<DateModelListener>(listeners))
			l.dateModelChanged(e);
	}

	public Calendar createCalendarInstance() {
		return Calendar.getInstance(timeZone);
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone tz) {
		timeZone = tz;
		fireDateModelChanged();
	}

	public Calendar getMinDate() {
		return minDate;
	}

	public void setMinDate(Calendar min) {
		minDate = min;
		fireDateModelChanged();
	}

	public Calendar getMaxDate() {
		return maxDate;
	}

	public void setMaxDate(Calendar max) {
		maxDate = max;
		fireDateModelChanged();
	}

	public boolean isValidDate(Calendar date) {
		if (date == null)
			return true;
		long t = date.getTimeInMillis();
		return (minDate == null || t >= minDate.getTimeInMillis()) && (maxDate == null || t <= maxDate.getTimeInMillis());
	}

	/** True when some day of the date's month is valid. */
	public boolean monthInRange(Calendar date) {
		return inRange(date, Calendar.MONTH);
	}

	/** True when some day of the date's year is valid. */
	public boolean yearInRange(Calendar date) {
		return inRange(date, Calendar.YEAR);
	}

	private boolean inRange(Calendar date, int field) {
		Calendar first = (Calendar) date.clone();
		if (field == Calendar.YEAR)
			first.set(Calendar.DAY_OF_YEAR, 1);
		else
			first.set(Calendar.DAY_OF_MONTH, 1);
		first.set(Calendar.HOUR_OF_DAY, 0);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) first.clone();
		end.add(field, 1);
		return (maxDate == null || first.getTimeInMillis() <= maxDate.getTimeInMillis())
				&& (minDate == null || end.getTimeInMillis() > minDate.getTimeInMillis());
	}
}

// Stand-in for com.jidesoft.combobox.DateModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.util.Calendar;
import java.util.TimeZone;

/** The time zone and the range of dates a date chooser offers. */
public interface DateModel {
	void addDateModelListener(DateModelListener l);

	void removeDateModelListener(DateModelListener l);

	Calendar createCalendarInstance();

	TimeZone getTimeZone();

	void setTimeZone(TimeZone tz);

	Calendar getMinDate();

	void setMinDate(Calendar min);

	Calendar getMaxDate();

	void setMaxDate(Calendar max);

	boolean isValidDate(Calendar date);

	boolean monthInRange(Calendar date);

	boolean yearInRange(Calendar date);
}

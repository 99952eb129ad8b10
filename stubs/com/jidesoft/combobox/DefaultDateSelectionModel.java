// Stand-in for com.jidesoft.combobox.DefaultDateSelectionModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/** Selected days (as midnights of the default time zone), in one of the three selection modes. */
public class DefaultDateSelectionModel implements DateSelectionModel {
	private TreeSet<Date> dates = new TreeSet<Date>();
	private List<DateSelectionListener> listeners = new ArrayList<DateSelectionListener>();
	private int mode = SINGLE_SELECTION;
	private Date anchor, lead;
	private boolean adjusting, pending;

	static Date midnight(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private void addDays(Date from, Date to) {
		Date a = midnight(from.before(to) ? from : to), b = midnight(from.before(to) ? to : from);
		Calendar c = Calendar.getInstance();
		for (c.setTime(a); !c.getTime().after(b); c.add(Calendar.DAY_OF_MONTH, 1))
			dates.add(c.getTime());
		anchor = from;
		lead = to;
	}

	private void changed() {
		if (adjusting)
			pending = true;
		else {
			DateSelectionEvent e = new DateSelectionEvent(this);
			for (DateSelectionListener l : new ArrayList<DateSelectionListener>(listeners))
				l.valueChanged(e);
		}
	}

	public void addSelectionInterval(Date date0, Date date1) {
		if (mode != MULTIPLE_INTERVAL_SELECTION)
			dates.clear();
		addDays(mode == SINGLE_SELECTION ? date1 : date0, date1);
		changed();
	}

	public void setSelectionInterval(Date date0, Date date1) {
		dates.clear();
		addDays(mode == SINGLE_SELECTION ? date1 : date0, date1);
		changed();
	}

	public void removeSelectionInterval(Date date0, Date date1) {
		Date a = midnight(date0.before(date1) ? date0 : date1), b = midnight(date0.before(date1) ? date1 : date0);
		dates.subSet(a, true, b, true).clear();
		changed();
	}

	public void clearSelection() {
		dates.clear();
		anchor = lead = null;
		changed();
	}

	public boolean isSelectedDate(Date date) {
		return date != null && dates.contains(midnight(date));
	}

	public boolean isSelectionEmpty() {
		return dates.isEmpty();
	}

	public void addDateSelectionListener(DateSelectionListener l) {
		listeners.add(l);
	}

	public void removeDateSelectionListener(DateSelectionListener l) {
		listeners.remove(l);
	}

	public int getSelectionMode() {
		return mode;
	}

	public void setSelectionMode(int mode) {
		this.mode = mode;
	}

	public Date getLeadSelectionDate() {
		return lead;
	}

	public void setLeadSelectionDate(Date date) {
		lead = date;
	}

	public Date getAnchorSelectionDate() {
		return anchor;
	}

	public void setAnchorSelectionDate(Date date) {
		anchor = date;
	}

	public void setValueIsAdjusting(boolean adjusting) {
		this.adjusting = adjusting;
		if (!adjusting && pending) {
			pending = false;
			changed();
		}
	}

	public Date getSelectedDate() {
		return dates.isEmpty() ? null : dates.first();
	}

	public void setSelectedDate(Date date) {
		if (date == null)
			clearSelection();
		else
			setSelectionInterval(date, date);
	}

	public Date[] getSelectedDates() {
		return dates.toArray(new Date[dates.size()]);
	}

	public void setSelectedDates(Date[] selected) {
		dates.clear();
		if (selected != null)
			for (Date d : selected)
				dates.add(midnight(d));
		changed();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		DefaultDateSelectionModel copy = (DefaultDateSelectionModel) super.clone();
		copy.dates = new TreeSet<Date>(dates);
		copy.listeners = new ArrayList<DateSelectionListener>();
		return copy;
	}
}

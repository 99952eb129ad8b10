/*
 * Extends the JIDE date chooser so that its selection model and its "today" check follow a
 * configurable time zone. updateTimezone switches the zone and keeps the selected dates,
 * converting them from the old zone to the new one.
 */
package com.evreto.dream.console.views.analysis;

import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateModel;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class CustomDateChooserPanel extends DateChooserPanel {
	
	private Logger log = Logger.getLogger(getClass());
		
	public CustomDateChooserPanel(DateModel model) {
		super(model);
				
		log.debug("Calendar's time zone is set to:" + getTimeZone().getID());
		// Replaces the default selection model with one that takes the zone from the date model.
		setSelectionModel(new DefaultDateSelectionModelTz(model.getTimeZone()));
	}
	
	public void updateTodayMarker() {
		this.setTodayHighlighted(false);
		// Toggled off and back on so that a highlight change is processed even though the final
		// value stays true.
		this.setTodayHighlighted(true);
	}
	
	public void updateTimezone(TimeZone tz) {
		// The selected dates are captured before the zone changes, so they can be converted and
		// selected again.
		Date[] dates = getSelectionModel().getSelectedDates();
		
		TimeZone oldTz = getDateModel().getTimeZone();
		setTimeZone(tz);
		
		((DefaultDateSelectionModelTz) getSelectionModel()).setTimeZone(tz);
		
		initCalendar();
		
		// The dates are converted only after the calendar has been rebuilt for the new zone, and
		// are then selected again.
		AnalysisHelper.updateTimeZone(dates, oldTz, tz);
		getSelectionModel().setSelectedDates(dates);
		updateCalendar();
		
		log.debug("Calendar's time zone updated to:" + getTimeZone().getID());
	}
	
	@Override
	protected boolean isToday(Calendar calendar) {
		// A day counts as today when its year, month and day match the current date in the panel's
		// zone.
		Calendar today = Calendar.getInstance(getTimeZone());

		return (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) &&
				(calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)) &&
				(calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH));
	}
}

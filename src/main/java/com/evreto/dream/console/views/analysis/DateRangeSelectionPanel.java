package com.evreto.dream.console.views.analysis;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.DateSelectionEvent;
import com.jidesoft.combobox.DateSelectionListener;
import com.jidesoft.combobox.DateSelectionModel;
import com.jidesoft.combobox.DefaultDateModel;
import com.jidesoft.range.TimeRange;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.jobs.MidnightJob;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class DateRangeSelectionPanel extends JPanel
{
	private DateRangeAcceptor acceptor;
	private Localizer i18n = Context.getLocalizer();
	private RangeListener rangeListener;
	
	// the last selected target ID or null for none
	// used to determine whether the target has changed
	// while the panel was deactivated
	private ID lastTarget;
	/**
	 * When false, every control is capped at the end of the device's today.
	 */
	private boolean allowFutureDates;
	/**
	 * When false, every control is floored at the start of the device's today.
	 */
	private boolean allowPastDates;
	
	// default range is 93 days
	private long maxRange = 93 * 24L * 60 * 60 * 1000; 
	
	/**
	 * A panel to allow the exact date range to be selected
	 * @param acceptor date range selection notifications recipient
	 */
	public DateRangeSelectionPanel(DateRangeAcceptor acceptor)
	{
		this(acceptor, false, true);
	}

	/**
	 * A panel to allow the exact date range to be selected
	 * @param acceptor date range selection notifications recipient
	 * @param allowFutureDates allow selection of future dates
	 * @param allowPastDates allow selection of dates prior to current date
	 */
	public DateRangeSelectionPanel(DateRangeAcceptor acceptor, boolean allowFutureDates, boolean allowPastDates)
	{
		// Must run first: replaceCalendarPanel removes the designer calendar from panel5, so both
		// must already exist.
		initComponents(); 
	
		this.allowFutureDates = allowFutureDates;
		this.allowPastDates = allowPastDates;
		replaceCalendarPanel();
		
		// The combo boxes show dates in the target device's time zone, not the local one.
		fromDate.getDateModel().setTimeZone(Context.getDeviceTimeZone());
		untilDate.getDateModel().setTimeZone(Context.getDeviceTimeZone());
		this.acceptor = acceptor;
		rangePanel.setVisible(false);
		calendarPanel.getSelectionModel().setSelectionMode(DateSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		// set default selection to current date
		calendarPanel.getSelectionModel().clearSelection();
		Date today = DateChooserPanel.convertToMidnight(calendarPanel.getDateModel().createCalendarInstance()).getTime();		
		// The default selection is made before rangeListener is attached, so building the panel
		// does not notify the acceptor.
		calendarPanel.getSelectionModel().addSelectionInterval(today, today);
		rangeListener = new RangeListener();
		calendarPanel.getSelectionModel().addDateSelectionListener(rangeListener);
		fromDate.setDate(today);
		untilDate.setDate(today);
		fromDate.addActionListener(rangeListener);
		untilDate.addActionListener(rangeListener);
		
		// set date selection limits for all controls
		setLimits();
		
		// schedule a call to the event method at midnight
		MidnightJob.schedule(Context.getDeviceTimeZone());
		
		// lastTarget is still null here, so the first activation never resets the time zone.
		activate(true);
	}

	/**
	 * Activates or deactivates the panel's event subscriptions
	 * @param active true if the panel is activated else false
	 */
	public void activate(boolean active)
	{
		if (active)
		{
			handleLocaleChange();

			ID currentTarget = Context.getCurrentTarget();
			// While inactive the panel receives no CHANGE_TARGET events. A target switch made
			// meanwhile is detected here by comparing with the target saved at deactivation.
			if (lastTarget != null && !lastTarget.equals(currentTarget))
				// target device has changed. update the time zone used in this view
				updateTimeZone(Context.getDeviceTimeZone());
			updateToday();	

			// Subscribe only after state is refreshed, so a pending event does not see stale
			// limits.
			AnnotationProcessor.process(this);
		}
		else
		{
			AnnotationProcessor.unprocess(this);
			// Remembered so the next activation can tell whether the target changed.
			lastTarget = Context.getCurrentTarget();
		}
	}
	
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	public void handleTargetSelection(String topic, ID target) 
	{
		updateTimeZone(Context.getDeviceTimeZone());
	}
	
	@EventTopicSubscriber(topic="CHANGE_CURRENT_TARGET_TIMEZONE")
	public void handleTargetTimeZoneChange(String topic, Object unused) 
	{
		updateTimeZone(Context.getDeviceTimeZone());
	}
	
	@EventTopicSubscriber(topic="CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) 
	{
		handleLocaleChange();
	}
	
	@EventTopicSubscriber(topic="MIDNIGHT")
	public void handleMidnight(String topic, Object unused) 
	{
		updateToday(); // will set limits as well
	}

	
	
	/**
	 * Resets selected time
	 * to the beginning of the device today
	 */
	public void reset()
	{
		// set default selection to current date
		Date today = DateChooserPanel.convertToMidnight(calendarPanel.getDateModel().createCalendarInstance()).getTime();		
		fromDate.setDate(today);
		untilDate.setDate(today);
		calendarPanel.setSelectedDate(today);
	}
	
	/**
	 * Sets the panel's shown date range
	 * @param range date range to show
	 */
	public void setSelectionTimeRange(TimeRange range)
	{
		calendarPanel.getSelectionModel().addSelectionInterval(range.lower(), range.upper());
		calendarPanel.repaint();
		fromDate.setDate(range.lower());
		untilDate.setDate(range.upper());
	}
	
	/**
	 * Retrieves time range representation of this panel
	 * @return time range represented by this panel
	 */
	public TimeRange getSelectedTimeRange()
	{
		Date from;
		Date to;

		if (singleMonthRange.isSelected())
		{
			// order the anchor and lead dates of the calendar selection
			DateSelectionModel model = calendarPanel.getSelectionModel();
			// Anchor and lead follow the drag direction, so either one may be the earlier date.
			if (model.getAnchorSelectionDate().getTime() <= model.getLeadSelectionDate().getTime())
			{
				from = model.getAnchorSelectionDate();
				to = model.getLeadSelectionDate();
			}
			else
			{
				from = model.getLeadSelectionDate();
				to = model.getAnchorSelectionDate();
			}
		}
		else
		{
			from = fromDate.getDate();
			to = untilDate.getDate();
		}
		// adjust the selected dates to the start and end of day
		// in the target device's calendar
		Calendar cal = Helper.getTargetCalendar();
		// A missing date falls back to the current time. Example: 5 March yields 5 March 00:00:00
		// to 23:59:59 in the target calendar.
		cal.setTime(from == null ? new Date() : from);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long fromMili = cal.getTimeInMillis();
		cal.setTime(to == null ? new Date() : to);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		long toMili = cal.getTimeInMillis();
		return new TimeRange(fromMili, toMili);
	}
	
	/**
	 * If the span exceeds maxRange, the other end is moved so the whole-day range spans at most
	 * maxRange. Editing "from" moves "until"; otherwise "from" is moved. Returns true when a
	 * correction was made.
	 */
	private boolean ensureMaximumRange(TimeRange range, boolean from)
	{
		if (range.maximum() - range.minimum() > maxRange)
		{
			if (from)
			{
				Date corrected = new Date(fromDate.getDate().getTime() + maxRange - 24L * 60 * 60 * 1000);
				range.setMax(corrected);
				untilDate.setDate(corrected);
				return true;
			}
			else
			{
				Date corrected = new Date(untilDate.getDate().getTime() - maxRange + 24L * 60 * 60 * 1000);
				range.setMin(corrected);
				fromDate.setDate(corrected);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Replaces the designer-created calendar panel with a custom
	 * one whose model uses the device time zone.
	 */
	private void replaceCalendarPanel()
	{
		// first throw away the old calendar panel.
		panel5.remove(calendarPanel);
		// now prepare the model for the new panel
		DefaultDateModel model = new DefaultDateModel();
		model.setTimeZone(Context.getDeviceTimeZone());
		// The casts to CustomDateChooserPanel elsewhere rely on this replacement having been made.
		calendarPanel = new CustomDateChooserPanel(model);
		calendarPanel.setShowWeekNumbers(false);
		calendarPanel.setShowNoneButton(false);
		calendarPanel.setShowTodayButton(false);
		CellConstraints cc = new CellConstraints();
		panel5.add(calendarPanel, cc.xy(1, 3));
	}
		
	
	private void updateToday()
	{
		((CustomDateChooserPanel)calendarPanel).updateTodayMarker();
		setLimits();
	}
	
	private void updateTimeZone(TimeZone tz)
	{
		// Notifications stay off while both models and dates change, so the acceptor sees no
		// half-updated range.
		adjustListeners(false); // suppress selection notifications
		fromDate.getDateModel().setTimeZone(tz);
		untilDate.getDateModel().setTimeZone(tz);
		((CustomDateChooserPanel)calendarPanel).updateTimezone(tz);
		Date today = DateChooserPanel.convertToMidnight(calendarPanel.getDateModel().createCalendarInstance()).getTime();		
		fromDate.setDate(today);
		untilDate.setDate(today);
		adjustListeners(true); // restore listeners
		setLimits();
		// Midnight events must follow the new zone. The listener call that follows passes a null
		// event, which counts as an "until" edit when the range is clamped.
		MidnightJob.schedule(tz);
		
		// evaluate the new time range pertaining to the target device
		rangeListener.actionPerformed(null);
	}
	
	private void handleLocaleChange()
	{
		initComponentsI18n();
		calendarPanel.setLocale(Locale.getDefault());
	}
	
	private void rangeTypeActionPerformed(ActionEvent e) 
	{
		calendarPanel.setVisible(singleMonthRange.isSelected());
		rangePanel.setVisible(!singleMonthRange.isSelected());
	}

	// ensure dates selection conform to limitations
	private void setLimits()
	{
		// Changing min and max dates can alter the selection. Listeners are detached so this does
		// not notify the acceptor.
		adjustListeners(false);
		if (!allowFutureDates)
		{
			// disallow future dates
			Calendar eod = AnalysisHelper.getEndOfToday(calendarPanel.getDateModel().getTimeZone());
			calendarPanel.getDateModel().setMaxDate(eod);
			fromDate.getDateModel().setMaxDate(eod);
			untilDate.getDateModel().setMaxDate(eod);
		}
		if (!allowPastDates)
		{
			// disallow past dates
			Calendar sod = AnalysisHelper.getStartOfToday(calendarPanel.getDateModel().getTimeZone());
			calendarPanel.getDateModel().setMinDate(sod);
			fromDate.getDateModel().setMinDate(sod);
			untilDate.getDateModel().setMinDate(sod);
		}
		adjustListeners(true);
	}

	/**
	 * Disconnect and connect calls must stay paired so each listener is registered exactly once.
	 */
	private void adjustListeners(boolean connect)
	{
		if (connect)
		{
			calendarPanel.getSelectionModel().addDateSelectionListener(rangeListener);
			fromDate.addActionListener(rangeListener);
			untilDate.addActionListener(rangeListener);
		}
		else
		{
			calendarPanel.getSelectionModel().removeDateSelectionListener(rangeListener);
			fromDate.removeActionListener(rangeListener);
			untilDate.removeActionListener(rangeListener);
		}
	}
	
	/**
	 * handle range selection
	 *
	 */
	class RangeListener implements DateSelectionListener, ActionListener
	{
		public void valueChanged(DateSelectionEvent arg0) 
		{
			// An empty calendar selection has no range, so nothing is reported.
			if (acceptor != null && calendarPanel.getSelectionModel().getSelectedDates().length > 0)
				acceptor.handleDateRangeSelection(getSelectedTimeRange());
		}

		public void actionPerformed(ActionEvent e) 
		{
			if (acceptor != null)
			{
				TimeRange range = getSelectedTimeRange();
				// The clamping below calls setDate. Detaching prevents that from re-entering this
				// listener.
				adjustListeners(false);
				if (ensureMaximumRange(range, e != null && e.getSource().equals(fromDate)))
					range = getSelectedTimeRange();
				adjustListeners(true);
				// ensure selection is valid
				if (range.lower().before(range.upper()))
					acceptor.handleDateRangeSelection(range);
			}
		}
	}

	/**
	 * Returns the maximum range in millies allowed to be selected <br>
	 * default is 93 days
	 * @return the maxRange
	 */
	public long getMaxRange()
	{
		// The default is 93 days, which is 8,035,200,000 ms. The 24L in its initializer keeps the
		// product in long, because the value exceeds int range.
		return maxRange;
	}

	/**
	 * Defines the maximum range in millies allowed to be selected <br>
	 * default is 93 days
	 * @param maxRange the maxRange to set
	 */
	public void setMaxRange(long maxRange)
	{
		this.maxRange = maxRange;
	}

	// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
	private void initComponents() {
		panel5 = new JPanel();
		panel1 = new JPanel();
		singleMonthRange = new JCheckBox();
		calendarPanel = new DateChooserPanel();
		rangePanel = new JPanel();
		label1 = new JLabel();
		fromDate = new DateComboBox();
		label3 = new JLabel();
		untilDate = new DateComboBox();

		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
			"default:grow",
			"fill:default:grow"));

		//======== panel5 ========
		{
			panel5.setLayout(new FormLayout(
				"default:grow",
				"2*(default, $lgap), default"));

			//======== panel1 ========
			{
				panel1.setLayout(new FormLayout(
					"default:grow",
					"default"));

				//---- singleMonthRange ----
				singleMonthRange.setSelected(true);
				singleMonthRange.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						rangeTypeActionPerformed(e);
					}
				});
				panel1.add(singleMonthRange, cc.xy(1, 1));
			}
			panel5.add(panel1, cc.xy(1, 1));

			//---- calendarPanel ----
			calendarPanel.setShowWeekNumbers(false);
			calendarPanel.setShowNoneButton(false);
			calendarPanel.setShowTodayButton(false);
			panel5.add(calendarPanel, cc.xy(1, 3));

			//======== rangePanel ========
			{
				rangePanel.setLayout(new FormLayout(
					"default, $lcgap, default:grow",
					"default, $lgap, default"));

				//---- label1 ----
				rangePanel.add(label1, cc.xy(1, 1));
				rangePanel.add(fromDate, cc.xy(3, 1));

				//---- label3 ----
				rangePanel.add(label3, cc.xy(1, 3));
				rangePanel.add(untilDate, cc.xy(3, 3));
			}
			panel5.add(rangePanel, cc.xy(1, 5));
		}
		add(panel5, cc.xy(1, 1));

		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		singleMonthRange.setText(bundle.getString("DateRangeSelectionPanel.singleMonthRange.text"));
		label1.setText(bundle.getString("DateRangeSelectionPanel.label1.text"));
		label3.setText(bundle.getString("DateRangeSelectionPanel.label3.text"));
	}// JFormDesigner - End of component initialization  //GEN-END:initComponents

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel panel5;
	private JPanel panel1;
	private JCheckBox singleMonthRange;
	private DateChooserPanel calendarPanel;
	private JPanel rangePanel;
	private JLabel label1;
	private DateComboBox fromDate;
	private JLabel label3;
	private DateComboBox untilDate;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

}

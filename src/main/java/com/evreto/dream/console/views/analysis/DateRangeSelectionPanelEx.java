/*
 * Lets the user pick a date range in one of three modes (a day interval on a calendar, whole
 * months on a month chooser, or a from/until pair of date combo boxes) and reports it to a
 * DateRangeAcceptor as a TimeRange. A radio group switches the cards of a CardLayout container,
 * and every change path (radio button, calendar or month selection, combo action) ends in
 * getSelectedTimeRange, which widens the chosen dates to whole days in the panel's timezone. One
 * RangeListener instance serves all four sources, and adjustListeners detaches it while the
 * timezone or limits are changed so programmatic updates do not report selections. Locale and
 * midnight events arrive over the event bus only between activate(true) and activate(false).
 */
package com.evreto.dream.console.views.analysis;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.DateChooserPanel;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.DateSelectionEvent;
import com.jidesoft.combobox.DateSelectionListener;
import com.jidesoft.combobox.DateSelectionModel;
import com.jidesoft.combobox.DefaultDateModel;
import com.jidesoft.combobox.MonthChooserPanel;
import com.jidesoft.range.TimeRange;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.jobs.MidnightJob;
import com.evreto.dream.console.utils.Localizer;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class DateRangeSelectionPanelEx extends JPanel {
	// various listeners that we need to be able to disable as necessary:
	// - calendar::selectionModel.dateSelectionListener
	// - monthChooser::selectionModel.dateSelectionListener
	// - fromDate.actionListener
	// - untilDate.actionListener

	private DateRangeAcceptor acceptor;
	/**
	 * Its bundle is re-read by initComponentsI18n on every locale change.
	 */
	private Localizer i18n = Context.getLocalizer();

	/**
	 * Replaces the designer-created monthChooserPanel; this instance is the one shown in the
	 * "month" card and read by getSelectedTimeRange and setLimits.
	 */
	private CustomMonthChooserPanel customMonthChooserPanel;
	private RangeListener rangeListener;
	private Logger log = Logger.getLogger(getClass());
	/**
	 * When false, setLimits caps every date model at the end of today; allowPastDates likewise
	 * floors the calendar and combo models at the start of today.
	 */
	private boolean allowFutureDates;
	private boolean allowPastDates;

	// default maximum range is unlimited
	private long maxRange = Long.MAX_VALUE;
	
	/**
	 * Order matters: initComponents creates the widgets, rangeListener must exist before
	 * replaceMonthPanel registers it, and customMonthChooserPanel must exist before setLimits
	 * dereferences it.
	 */
	public DateRangeSelectionPanelEx(DateRangeAcceptor acceptor, TimeZone tz, boolean allowFutureDates, boolean allowPastDates) {
		initComponents(); // create + layout all panels

		this.allowFutureDates = allowFutureDates;
		this.allowPastDates = allowPastDates;

		// initialize the timezones
		log.debug("init timezone to " + tz);

		// create special instance of calendar panel with specified timezone, 
		// make sure that all panels are initialized to that same timezone
		replaceCalendarPanel(tz);
		fromDate.getDateModel().setTimeZone(tz);
		untilDate.getDateModel().setTimeZone(tz);

		// now set up the other panels 
		this.acceptor = acceptor;
		
		// select today, using single-interval selection
		calendarPanel.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		calendarPanel.getSelectionModel().clearSelection();
		// Today is midnight of the current day in the calendar model's timezone, selected as a
		// one-day interval so the days mode starts with a valid anchor and lead.
		Date today = DateChooserPanel.convertToMidnight(calendarPanel.getDateModel().createCalendarInstance()).getTime();
		rangeListener = new RangeListener();
		calendarPanel.getSelectionModel().addSelectionInterval(today, today);
		calendarPanel.getSelectionModel().addDateSelectionListener(rangeListener);
		fromDate.setDate(today);
		untilDate.setDate(today);
		fromDate.addActionListener(rangeListener);
		untilDate.addActionListener(rangeListener);
		
		// now set up the month query as well
		replaceMonthPanel(tz);
		setLimits();
		// setSelected fires no ActionEvent, so the acceptor is not notified during construction.
		daysRadioButton.setSelected(true);
		
		// add all cards to the container
		container.add(calendarPanel, "calendar");
		container.add(customMonthChooserPanel, "month");
		container.add(rangePanel, "range");

		// Scheduled again with the new zone whenever setTimeZone changes it; handleMidnight reacts
		// to the MIDNIGHT topic.
		MidnightJob.schedule(tz);
	}

	/**
	 * Annotated subscribers receive CHANGE_LOCALE and MIDNIGHT only after
	 * AnnotationProcessor.process, so on activation texts, timezone and the today marker are
	 * refreshed first to catch up on anything missed while inactive.
	 */
	public void activate(boolean active, TimeZone tz) {
		if (active) {
			handleLocaleChange();
			// check if timezones differ between the main display and the one maintained here and if changed, also change the displayed time displayed here
			if (!calendarPanel.getDateModel().getTimeZone().equals(tz))
				setTimeZone(tz);
			updateToday();
			AnnotationProcessor.process(this);
		}
		else {
			AnnotationProcessor.unprocess(this);
		}
	}

	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		handleLocaleChange();
	}

	@EventTopicSubscriber(topic = "MIDNIGHT")
	public void handleMidnight(String topic, Object o) {
		updateToday();
	}

	/**
	 * Moves the given calendar itself to the last day of its month, keeping its time of day, and
	 * returns that instant; callers must read anything else they need from the calendar first. A
	 * calendar in February of a leap year ends on day 29.
	 */
	public static Date getLastDayOfMonth(Calendar calendar) {
        int lastDate = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(Calendar.DATE, lastDate);
        return calendar.getTime();
	}
	
	public Date getLastDayOfMonth(Date date) {
		// Uses the calendar panel's timezone so the month boundary matches the one the user sees.
		Calendar calendar = Calendar.getInstance(calendarPanel.getDateModel().getTimeZone());
		calendar.setTime(date);
		return getLastDayOfMonth(calendar);
	}
	
	/**
	 * The mode comes from the radio group; afterwards from is set to 00:00:00 and to to 23:59:59
	 * in the panel's timezone. A days selection anchored on the 10th and dragged back to the 5th
	 * yields the 5th 00:00:00 through the 10th 23:59:59.
	 */
	public TimeRange getSelectedTimeRange() {
		Date from, to;
        if (daysRadioButton.isSelected()) {
        	DateSelectionModel model = calendarPanel.getSelectionModel();
        	// Anchor and lead follow the drag direction, so either may be the earlier date.
        	if (model.getAnchorSelectionDate().getTime() <= model.getLeadSelectionDate().getTime()) {
        		// upstream direction
        		from = model.getAnchorSelectionDate();
        		to = model.getLeadSelectionDate();
        	}
            else {
            	// downstream direction
        		from = model.getLeadSelectionDate();
        		to = model.getAnchorSelectionDate();
            }
        }
        else if (monthRadioButton.isSelected()) {
        	DateSelectionModel model = customMonthChooserPanel.getSelectionModel();
        	Date dates[] = model.getSelectedDates();
        	// With nothing selected, the chooser's month calendar is used; from is copied before
        	// getLastDayOfMonth moves monthStart to the month's end.
        	if (dates.length == 0) {
        		Calendar monthStart = customMonthChooserPanel.getMonthCalendar();
        		from = monthStart.getTime();
        		to = getLastDayOfMonth(monthStart);
        	}
        	else if (dates.length == 1) {
        		from = dates[0];
        		to = getLastDayOfMonth(from);
        	}
        	else {
        		// Several months selected: the range runs from the first entry to the last day of
        		// the last entry's month, e.g. January through March ends on March's last day.
        		from = dates[0];
        		to = getLastDayOfMonth(dates[dates.length-1]);
        	}
        }
        else {
        	// The two combo boxes are independent, so until may lie before from; the swap below
        	// keeps the TimeRange ordered.
        	from = fromDate.getDate();
        	to = untilDate.getDate();
        }
        
        Calendar cal = Calendar.getInstance(calendarPanel.getDateModel().getTimeZone());
        cal.setTime(from);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long fromMili = cal.getTimeInMillis();
        cal.setTime(to);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long toMili = cal.getTimeInMillis();

        if (fromMili > toMili) {
        	long t = toMili;
        	toMili = fromMili;
        	fromMili = t;
        }
        
        TimeRange range = new TimeRange(fromMili, toMili);
        // The TimeRange carries the panel's timezone so consumers interpret it in the same zone.
        range.setTimeZone(calendarPanel.getDateModel().getTimeZone());
        
		return range;
	}

	/**
	 * Builds the form: radio row in row 1, card container in row 3. The calendarPanel and
	 * monthChooserPanel created here are later replaced by the timezone-aware instances.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		panel1 = new JPanel();
		daysRadioButton = new JRadioButton();
		monthRadioButton = new JRadioButton();
		customRangeRadioButton = new JRadioButton();
		container = new JPanel();
		calendarPanel = new DateChooserPanel();
		monthChooserPanel = new MonthChooserPanel();
		rangePanel = new JPanel();
		label1 = new JLabel();
		fromDate = new DateComboBox();
		label3 = new JLabel();
		untilDate = new DateComboBox();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout(
				"default:grow",
				"default, $lgap, fill:default:grow, $lgap"));

		//======== panel1 ========
		{
			panel1.setLayout(new FormLayout(
					"3*(default:grow)",
					"default"));

			//---- daysRadioButton ----
			daysRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					daysRadioButtonActionPerformed(e);
				}
			});
			panel1.add(daysRadioButton, cc.xy(1, 1));

			//---- monthRadioButton ----
			monthRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					monthRadioButtonActionPerformed(e);
				}
			});
			panel1.add(monthRadioButton, cc.xy(2, 1));

			//---- customRangeRadioButton ----
			customRangeRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					customRangeRadioButtonActionPerformed(e);
				}
			});
			panel1.add(customRangeRadioButton, cc.xy(3, 1));
		}
		add(panel1, cc.xy(1, 1));

		//======== container ========
		{
			container.setLayout(new CardLayout());
		}
		add(container, cc.xy(1, 3));

		//---- calendarPanel ----
		calendarPanel.setShowNoneButton(false);
		calendarPanel.setShowTodayButton(false);
		calendarPanel.setShowWeekNumbers(false);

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

		//---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(daysRadioButton);
		buttonGroup1.add(monthRadioButton);
		buttonGroup1.add(customRangeRadioButton);

		// JFormDesigner - End of component initialization  //GEN-END:initComponents

		// now initialize all the translations
		initComponentsI18n();
	}

	/**
	 * Reads texts afresh from the localizer's bundle, so handleLocaleChange can reapply them after
	 * a locale switch.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();

		// JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initComponentsI18n
		daysRadioButton.setText(bundle.getString("DateRangeSelectionPanelEx.daysRadioButton.text"));
		monthRadioButton.setText(bundle.getString("DateRangeSelectionPanelEx.monthRadioButton.text"));
		customRangeRadioButton.setText(bundle.getString("DateRangeSelectionPanelEx.customRangeRadioButton.text"));
		label1.setText(bundle.getString("DateRangeSelectionPanelEx.label1.text"));
		label3.setText(bundle.getString("DateRangeSelectionPanelEx.label3.text"));
		// JFormDesigner - End of component i18n initialization  //GEN-END:initComponentsI18n
	}

	/**
	 * Each radio handler shows its card and reports the range of the newly active mode at once;
	 * the acceptor is optional, hence the null check.
	 */
	private void daysRadioButtonActionPerformed(ActionEvent e) {
		((CardLayout) container.getLayout()).show(container, "calendar");
		if (acceptor != null)
			acceptor.handleDateRangeSelection(getSelectedTimeRange());
	}

	private void monthRadioButtonActionPerformed(ActionEvent e) {
		((CardLayout) container.getLayout()).show(container, "month");
		if (acceptor != null)
			acceptor.handleDateRangeSelection(getSelectedTimeRange());
	}

	private void customRangeRadioButtonActionPerformed(ActionEvent e) {
		((CardLayout) container.getLayout()).show(container, "range");
		if (acceptor != null)
			acceptor.handleDateRangeSelection(getSelectedTimeRange());
	}

	/**
	 * The new panel is declared as DateChooserPanel, so updateToday and setTimeZone cast it back
	 * and depend on this method having run. The display flags are set again because the new
	 * instance does not carry the designer settings.
	 */
	private void replaceCalendarPanel(TimeZone tz) {
		remove(calendarPanel);

		DefaultDateModel model = new DefaultDateModel();
		model.setTimeZone(tz);
        calendarPanel = new CustomDateChooserPanel(model);
        calendarPanel.setShowWeekNumbers(false);
		calendarPanel.setShowNoneButton(false);
		calendarPanel.setShowTodayButton(false);

        CellConstraints cc = new CellConstraints();
        add(calendarPanel, cc.xy(1, 3));
	}

	/**
	 * Gives the month chooser its own model in tz, single-interval selection and the shared
	 * rangeListener, then preselects its current month.
	 */
	private void replaceMonthPanel(TimeZone tz) {
		remove(monthChooserPanel);

		DefaultDateModel model = new DefaultDateModel();
		model.setTimeZone(tz);
		customMonthChooserPanel = new CustomMonthChooserPanel(model);
		customMonthChooserPanel.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		customMonthChooserPanel.getSelectionModel().addDateSelectionListener(rangeListener);
		customMonthChooserPanel.setSelectedCalendar(customMonthChooserPanel.getMonthCalendar());
		customMonthChooserPanel.setShowNoneButton(false);
		customMonthChooserPanel.setShowThisMonthButton(false);
	}

	/**
	 * Runs on activation and at MIDNIGHT; limits are reapplied because the start and end of today
	 * move with the day.
	 */
	private void updateToday() {
		((CustomDateChooserPanel) calendarPanel).updateTodayMarker();
		setLimits();
	}

	/**
	 * Does nothing if the zone is unchanged. Listeners are detached so resetting the models and
	 * both combos to today does not notify the acceptor step by step; a single
	 * actionPerformed(null) then reports the final range.
	 */
	public void setTimeZone(TimeZone tz) {
		if (calendarPanel.getDateModel().getTimeZone().equals(tz))
			return;

		log.debug("update timezone to " + tz.getID());

		// must remove all listeners to avoid firing selection changes
		adjustListeners(false);

		// adjust the timezone of all date models and panels
		fromDate.getDateModel().setTimeZone(tz);
		untilDate.getDateModel().setTimeZone(tz);
		((CustomDateChooserPanel) calendarPanel).updateTimezone(tz);
		customMonthChooserPanel.setTimeZone(tz);

        Date today = DateChooserPanel.convertToMidnight(calendarPanel.getDateModel().createCalendarInstance()).getTime();
		fromDate.setDate(today);
		untilDate.setDate(today);

		// OK, all set, listeners can be included now
		adjustListeners(true);
		setLimits();
		MidnightJob.schedule(tz);

		// also update the display with the event
		rangeListener.actionPerformed(null);
	}

	private void handleLocaleChange() {
		initComponentsI18n();
		// The calendar takes Locale.getDefault(), not a locale passed in.
		calendarPanel.setLocale(Locale.getDefault());
	}
	
	/**
	 * Bounds come from AnalysisHelper in the calendar's timezone; the month chooser receives only
	 * the upper bound. Listeners are detached so clamping an existing selection is not reported.
	 */
	private void setLimits() {
		adjustListeners(false);
		
        if (!allowFutureDates) {
        	Calendar eod = AnalysisHelper.getEndOfToday(calendarPanel.getDateModel().getTimeZone());
	        calendarPanel.getDateModel().setMaxDate(eod);
			fromDate.getDateModel().setMaxDate(eod);
			untilDate.getDateModel().setMaxDate(eod);
			customMonthChooserPanel.getDateModel().setMaxDate(eod);
        }

        if (!allowPastDates) {
        	Calendar sod = AnalysisHelper.getStartOfToday(calendarPanel.getDateModel().getTimeZone());
	        calendarPanel.getDateModel().setMinDate(sod);
			fromDate.getDateModel().setMinDate(sod);
			untilDate.getDateModel().setMinDate(sod);
        }
        
        adjustListeners(true);
	}

	/**
	 * Used in false/true pairs; each true call adds rangeListener to all four sources again.
	 */
	private void adjustListeners(boolean connect) {
		if (connect) {
			calendarPanel.getSelectionModel().addDateSelectionListener(rangeListener);
			customMonthChooserPanel.getSelectionModel().addDateSelectionListener(rangeListener);
			fromDate.addActionListener(rangeListener);
			untilDate.addActionListener(rangeListener);
		}
		else {
			calendarPanel.getSelectionModel().removeDateSelectionListener(rangeListener);
			customMonthChooserPanel.getSelectionModel().removeDateSelectionListener(rangeListener);
			fromDate.removeActionListener(rangeListener);
			untilDate.removeActionListener(rangeListener);
		}
	}

	// common class to get date selections and notify acceptor
	// mostly used to handle TimeRange for dates
	class RangeListener implements DateSelectionListener, ActionListener {
		/**
		 * Calendar and month selections report only when their mode is active and the selection is
		 * non-empty, so clearing a selection or changes in a hidden card do not reach the
		 * acceptor.
		 */
		public void valueChanged(DateSelectionEvent event) {
			if (acceptor == null)
				return;

			// date changed, need to get the correct range and update the selection
			TimeRange range = getSelectedTimeRange();

			// but only do this if the right tab is selected!!

			if (daysRadioButton.isSelected() && calendarPanel.getSelectionModel().getSelectedDates().length > 0) {
				acceptor.handleDateRangeSelection(range);
			}
			else if (monthRadioButton.isSelected() && customMonthChooserPanel.getSelectionModel().getSelectedDates().length > 0) {
				acceptor.handleDateRangeSelection(range);
			}
		}
		
		/**
		 * Combo actions always report, after clamping to maxRange; the event source picks which
		 * end stays fixed, and a null event counts as a change of the until side.
		 */
		public void actionPerformed(ActionEvent e) {
			if (acceptor == null)
				return;

			TimeRange range = getSelectedTimeRange();
			ensureMaximumRange(range, e != null && e.getSource().equals(fromDate));
			acceptor.handleDateRangeSelection(range);
		}
	}
	
	// correct the selected range if it exceeds the maximum range
	private void ensureMaximumRange(TimeRange range, boolean from) {
		// The range object is corrected in place and also written back to the opposite combo. With
		// maxRange of one day (86,400,000 ms), editing from to the 1st while until is the 5th
		// makes until and the range maximum from's date plus one day; editing until instead moves
		// from back by one day.
		if (range.maximum() - range.minimum() > maxRange) {
			if (from) {
				Date corrected = new Date(fromDate.getDate().getTime() + maxRange);
				range.setMax(corrected);
				untilDate.setDate(corrected);
			} 
			else {
				Date corrected = new Date(untilDate.getDate().getTime() - maxRange);
				range.setMin(corrected);
				fromDate.setDate(corrected);
			}
		}
	}
	
	/**
	 * Measured in milliseconds, as ensureMaximumRange compares it with a millisecond span and adds
	 * it to Date.getTime(); it is enforced only on combo box actions, not on calendar or month
	 * selections.
	 */
	public long getMaxRange() {
		return maxRange;
	}

	public void setMaxRange(long maxRange) {
		this.maxRange = maxRange;
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel panel1;
	private JRadioButton daysRadioButton;
	private JRadioButton monthRadioButton;
	private JRadioButton customRangeRadioButton;
	private JPanel container;
	/**
	 * Holds a CustomDateChooserPanel once replaceCalendarPanel has run, which the casts elsewhere
	 * rely on.
	 */
	private DateChooserPanel calendarPanel;
	private MonthChooserPanel monthChooserPanel;
	private JPanel rangePanel;
	private JLabel label1;
	private DateComboBox fromDate;
	private JLabel label3;
	private DateComboBox untilDate;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}

/*
 * Swing form for choosing how often a report runs: none, daily, weekly with a start day, monthly,
 * yearly, or custom with a start time of day and a coverage length in hours. The constructor lays
 * out the controls, then loads the report's current schedule into them through setSchedule. When
 * the hosting page fires PAGE_CLOSING from anything but a CANCEL button, getSchedule turns the
 * selected radio button into a new ReportSchedule. That schedule gets the target device's time
 * zone and the old delivery settings, then replaces the report's schedule. Item listeners on the
 * weekly and custom buttons show or hide their extra controls.
 */
package com.evreto.dream.console.views.analysis.reports.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.evreto.commons.types.Rate;
import com.evreto.commons.types.TimeFormat;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.editors.TimeField;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.analysis.reports.ReportUtils;
import com.evreto.server.core.Report;
import com.evreto.server.core.ReportSchedule;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;

import org.joda.time.Duration;

public class SchedulePanel extends JPanel implements PageListener {
	private Report report;
	private TimeField startTime;
	private Localizer i18n = Context.getLocalizer();
	/**
	 * 8 * 3600 = 28800 seconds, the default start time shown as 08:00:00 in the HMS field, which
	 * holds seconds.
	 */
	private static long EIGHT_HOURS = 8 * 3600L;

	public SchedulePanel(Report report) {
		this.report = report;
		initComponents();
		// startTime must exist before showCustomControls and setSchedule below touch it; it goes
		// in panel1's cell (5,1), beside startLabel.
		startTime = new TimeField(TimeFormat.HMS, false);
		startTime.setBackground(Color.white);
		startTime.setBorder(new LineBorder(Color.gray));
		startTime.setValue(EIGHT_HOURS);
		CellConstraints cc = new CellConstraints();
		panel1.add(startTime, cc.xy(5, 1));
		weekStartComboBox.setModel(new DefaultComboBoxModel<DayOfWeek>(DayOfWeek.values()));
		weekStartComboBox.setRenderer(new DayOfWeekRenderer());
		// "iw" is the language code Java uses for Hebrew; those users get Sunday as the default
		// week start, all others Monday.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("iw"))
			weekStartComboBox.setSelectedItem(DayOfWeek.SUNDAY);
		else
			weekStartComboBox.setSelectedItem(DayOfWeek.MONDAY);
		// Sets the starting visibility from the stored schedule; selecting a button in setSchedule
		// also fires the item listeners, which apply it again.
		showCustomControls(report.getSchedule().isCustom());
		showWeeklyControls(report.getSchedule().getRate().equals(Rate.Weekly));
		// Runs after the combo has its default day, so a stored weekly start day overrides that
		// default.
		setSchedule();
	}

	@Override
	public void pageEventFired(PageEvent event) {
		if (event.getID() != PageEvent.PAGE_CLOSING)
			return;
		// Ignore if CANCEL was pressed
		if (event.getSource() instanceof JButton && (ButtonNames.CANCEL.equals(((JButton) event.getSource()).getName())
				|| ((JButton) event.getSource()).getText().equalsIgnoreCase("CANCEL")))
			return;
		// A fresh schedule replaces the old one, so delivery type and options are copied across
		// here or they would be lost.
		final ReportSchedule schedule = getSchedule();
		// Uses whatever target the report holds at this moment to pick the device time zone.
		schedule.inTimeZone(Context.getDeviceTimeZone(ReportUtils.getTargetId(report)));
		schedule.setDeliveryType(report.getSchedule().getDeliveryType());
		schedule.setDeliveryOptions(report.getSchedule().getDeliveryOptions());
		report.setSchedule(schedule);
	}

	private void setSchedule() {
		// Maps the stored rate to one radio button; a rate not listed here throws
		// IllegalArgumentException.
		switch (report.getSchedule().getRate()) {
		case Daily:
			dailyButton.setSelected(true);
			break;
		case Weekly:
			weeklyButton.setSelected(true);
			weekStartComboBox.setSelectedItem(DayOfWeek.fromJoda(report.getSchedule().getWeekStart()));
			break;
		case Monthly:
			monthlyButton.setSelected(true);
			break;
		case Yearly:
			annualButton.setSelected(true);
			break;
		case Custom:
			customButton.setSelected(true);
			// Stored start is in milliseconds and the field takes seconds, e.g. 30600000 ms
			// becomes 30600 s, shown as 08:30:00.
			startTime.setValue(report.getSchedule().getStartTime() / 1000L);
			// Milliseconds to whole hours with truncation: 14400000 ms gives 4, and 5400000 ms
			// (1.5 h) gives 1.
			coverageSpinner.setValue((int) (report.getSchedule().getCoverage() / 3600000L));
			break;
		case None:
			noneButton.setSelected(true);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns the schedule for the first selected button in this order; the ButtonGroup allows
	 * only one, and setSchedule always selects one, so the final throw is reached only if no
	 * button is selected.
	 */
	private ReportSchedule getSchedule() {
		if (noneButton.isSelected())
			return ReportSchedule.none();
		if (dailyButton.isSelected())
			return ReportSchedule.periodic(Rate.Daily);
		if (weeklyButton.isSelected()) {
			ReportSchedule s = ReportSchedule.periodic(Rate.Weekly);
			s.setWeekStart(((DayOfWeek) weekStartComboBox.getSelectedItem()).toJoda());
			return s;
		}
		if (monthlyButton.isSelected())
			return ReportSchedule.periodic(Rate.Monthly);
		if (annualButton.isSelected())
			return ReportSchedule.periodic(Rate.Yearly);
		if (customButton.isSelected()) {
			SpinnerNumberModel sm = (SpinnerNumberModel) coverageSpinner.getModel();
			int hours = sm.getNumber().intValue();
			// Both durations are in milliseconds: 08:00:00 is 28800 s, giving 28800000 ms, and 4
			// hours gives 14400000 ms; the long constant keeps hours * 3600000 in long arithmetic.
			return ReportSchedule.custom(new Duration(startTime.getValue() * 1000L),
					new Duration(hours * 3600000L));
		}

		throw new IllegalArgumentException();
	}

	private void customButtonItemStateChanged(ItemEvent e) {
		// Item events arrive on deselection too, so leaving custom hides its controls again.
		showCustomControls(e.getStateChange() == ItemEvent.SELECTED);
	}

	private void showCustomControls(boolean visible) {
		startTime.setVisible(visible);
		coverageSpinner.setVisible(visible);
		startLabel.setVisible(visible);
		coverLabel.setVisible(visible);
	}

	private void showWeeklyControls(boolean visible) {
		weekStartLabel.setVisible(visible);
		weekStartComboBox.setVisible(visible);
	}

	private void weeklyButtonItemStateChanged(ItemEvent e) {
		showWeeklyControls(e.getStateChange() == ItemEvent.SELECTED);
	}

	/**
	 * Shows each DayOfWeek by its localized name from i18n.denum; any other value is rendered as
	 * given.
	 */
	public class DayOfWeekRenderer extends DefaultListCellRenderer {
		private Localizer i18n = Context.getLocalizer();

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean hasFocus) {

			if (value instanceof DayOfWeek)
				return super.getListCellRendererComponent(list, i18n.denum(value), index, isSelected, hasFocus);

			return super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
		}
	}

	// <editor-fold defaultstate="collapsed" desc=" Generated Code
	// (JFormDesigner) ">
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY
		// //GEN-BEGIN:initComponents
		noneButton = new JRadioButton();
		dailyButton = new JRadioButton();
		weeklyButton = new JRadioButton();
		monthlyButton = new JRadioButton();
		annualButton = new JRadioButton();
		customButton = new JRadioButton();
		panel1 = new JPanel();
		startLabel = new JLabel();
		coverLabel = new JLabel();
		coverageSpinner = new JSpinner();
		panel2 = new JPanel();
		weekStartLabel = new JLabel();
		weekStartComboBox = new JComboBox<>();
		// The rows give the six radio buttons odd rows 1 to 11, panel1 with the custom controls
		// row 13, and panel2 with the week start row 15.
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout(
				// columns
				"20dlu, default:grow, 20dlu",
				// rows
				"5*(default, $lgap), " + "default, " + "$pgap, " + "default, $lgap, " + "default"));

		// ---- noneButton ----
		add(noneButton, cc.xy(2, 1));

		// ---- dailyButton ----
		add(dailyButton, cc.xy(2, 3));

		// ---- weeklyButton ----
		weeklyButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				weeklyButtonItemStateChanged(e);
			}
		});
		add(weeklyButton, cc.xy(2, 5));

		// ---- monthlyButton ----
		add(monthlyButton, cc.xy(2, 7));

		// ---- annualButton ----
		add(annualButton, cc.xy(2, 9));

		// ---- customButton ----
		customButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				customButtonItemStateChanged(e);
			}
		});
		add(customButton, cc.xy(2, 11));

		// ======== panel1 ========
		{
			panel1.setLayout(new FormLayout(
					// columns
					"$ugap, " + "2*($lcgap, default)",
					// rows
					"default, $lgap, " + "default"));
			panel1.add(startLabel, cc.xy(3, 1));
			panel1.add(coverLabel, cc.xy(3, 3));

			// ---- coverageSpinner ----
			coverageSpinner.setModel(new SpinnerNumberModel(4, 1, null, 1));
			// The spinner starts at 4 hours, cannot go below 1, has no upper limit and steps by 1.
			panel1.add(coverageSpinner, cc.xy(5, 3));
		}
		add(panel1, cc.xy(2, 13));

		// ======== panel2 ========
		{
			panel2.setLayout(new FormLayout(
					// columns
					"$ugap, " + "2*($lcgap, default)",
					// rows
					"default"));
			panel2.add(weekStartLabel, cc.xy(3, 1));
			panel2.add(weekStartComboBox, cc.xy(5, 1));
		}
		add(panel2, cc.xy(2, 15));

		// ---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		// The group makes the six buttons mutually exclusive, which getSchedule's first-match
		// checks rely on.
		buttonGroup1.add(noneButton);
		buttonGroup1.add(dailyButton);
		buttonGroup1.add(weeklyButton);
		buttonGroup1.add(monthlyButton);
		buttonGroup1.add(annualButton);
		buttonGroup1.add(customButton);
		// JFormDesigner - End of component initialization
		// //GEN-END:initComponents

		// Inits this localization
		initComponentsI18n();
	}

	/**
	 * Labels come from the localizer's bundle; a missing key makes ResourceBundle.getString throw
	 * MissingResourceException and stops construction.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		noneButton.setText(bundle.getString("SchedulePanel.noneButton.text"));
		dailyButton.setText(bundle.getString("SchedulePanel.dailyButton.text"));
		weeklyButton.setText(bundle.getString("SchedulePanel.weeklyButton.text"));
		monthlyButton.setText(bundle.getString("SchedulePanel.monthlyButton.text"));
		annualButton.setText(bundle.getString("SchedulePanel.annualButton.text"));
		customButton.setText(bundle.getString("SchedulePanel.customButton.text"));
		startLabel.setText(bundle.getString("SchedulePanel.startLabel.text"));
		coverLabel.setText(bundle.getString("SchedulePanel.coverLabel.text"));
		weekStartLabel.setText(bundle.getString("SchedulePanel.weekStartLabel.text"));
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY
	// //GEN-BEGIN:variables
	private JRadioButton noneButton;
	private JRadioButton dailyButton;
	private JRadioButton weeklyButton;
	private JRadioButton monthlyButton;
	private JRadioButton annualButton;
	private JRadioButton customButton;
	private JPanel panel1;
	private JLabel startLabel;
	private JLabel coverLabel;
	private JSpinner coverageSpinner;
	private JPanel panel2;
	private JLabel weekStartLabel;
	/**
	 * Filled in the constructor with every DayOfWeek value.
	 */
	private JComboBox<DayOfWeek> weekStartComboBox;

	// JFormDesigner - End of variables declaration //GEN-END:variables
	// </editor-fold>
}

// Stand-in for com.jidesoft.combobox.DateChooserPanel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/** A month calendar: click a day to select it (Shift extends, Ctrl adds, as the mode allows). */
public class DateChooserPanel extends PopupPanel implements DateSelectionListener {
	private final DateModel dateModel;
	private DateSelectionModel selectionModel;
	private Calendar displayed;
	private final JLabel title = new JLabel("", SwingConstants.CENTER);
	private final JPanel days = new JPanel();
	private final JButton todayButton = new JButton("Today"), noneButton = new JButton("None");
	private boolean todayHighlighted = true, showWeekNumbers;

	public DateChooserPanel() {
		this(new DefaultDateModel());
	}

	public DateChooserPanel(DateModel model) {
		super(new BorderLayout());
		dateModel = model;
		selectionModel = new DefaultDateSelectionModel();
		selectionModel.addDateSelectionListener(this);
		JButton prev = new JButton("<"), next = new JButton(">");
		prev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayed.add(Calendar.MONTH, -1);
				updateCalendar();
			}
		});
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayed.add(Calendar.MONTH, 1);
				updateCalendar();
			}
		});
		todayButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelectedDate(convertToMidnight(dateModel.createCalendarInstance()).getTime());
			}
		});
		noneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelectedDate(null);
			}
		});
		JPanel top = new JPanel(new BorderLayout());
		top.add(prev, BorderLayout.WEST);
		top.add(title, BorderLayout.CENTER);
		top.add(next, BorderLayout.EAST);
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));
		bottom.add(todayButton);
		bottom.add(noneButton);
		add(top, BorderLayout.NORTH);
		add(days, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
		initCalendar();
		updateCalendar();
	}

	public DateModel getDateModel() {
		return dateModel;
	}

	public DateSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public void setSelectionModel(DateSelectionModel model) {
		selectionModel.removeDateSelectionListener(this);
		selectionModel = model;
		model.addDateSelectionListener(this);
		updateCalendar();
	}

	public TimeZone getTimeZone() {
		return dateModel.getTimeZone();
	}

	public void setTimeZone(TimeZone tz) {
		dateModel.setTimeZone(tz);
		initCalendar();
		updateCalendar();
	}

	/** Shows the month of the selected date (or of today). */
	protected void initCalendar() {
		displayed = dateModel.createCalendarInstance();
		Date selected = selectionModel == null ? null : selectionModel.getSelectedDate();
		if (selected != null)
			displayed.setTime(selected);
		displayed.set(Calendar.DAY_OF_MONTH, 1);
		convertToMidnight(displayed);
	}

	public static Calendar convertToMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	protected boolean isToday(Calendar calendar) {
		Calendar today = dateModel.createCalendarInstance();
		return calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
	}

	public void setTodayHighlighted(boolean highlighted) {
		todayHighlighted = highlighted;
		updateCalendar();
	}

	public void setShowTodayButton(boolean show) {
		todayButton.setVisible(show);
	}

	public void setShowNoneButton(boolean show) {
		noneButton.setVisible(show);
	}

	public void setShowWeekNumbers(boolean show) {
		showWeekNumbers = show;
		updateCalendar();
	}

	public void setSelectedDate(Date date) {
		selectionModel.setSelectedDate(date);
		if (date != null) {
			displayed.setTime(date);
			displayed.set(Calendar.DAY_OF_MONTH, 1);
		}
		updateCalendar();
	}

	public Date getSelectedDate() {
		return selectionModel.getSelectedDate();
	}

	public void valueChanged(DateSelectionEvent e) {
		updateCalendar();
		setSelectedObject(selectionModel.getSelectedDate());
	}

	@Override
	public void setLocale(Locale locale) {
		super.setLocale(locale);
		updateCalendar();
	}

	/** Lays out the day buttons of the displayed month. */
	public void updateCalendar() {
		if (displayed == null)
			return;
		SimpleDateFormat f = new SimpleDateFormat("MMMM yyyy", getLocale());
		f.setTimeZone(getTimeZone());
		title.setText(f.format(displayed.getTime()));
		days.removeAll();
		days.setLayout(new GridLayout(0, showWeekNumbers ? 8 : 7));
		String[] names = new DateFormatSymbols(getLocale()).getShortWeekdays();
		Calendar c = (Calendar) displayed.clone();
		int first = c.getFirstDayOfWeek();
		if (showWeekNumbers)
			days.add(new JLabel());
		for (int i = 0; i < 7; i++)
			days.add(new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7));
		for (int week = 0; week < 6; week++)
			for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
				if (showWeekNumbers && i == 0)
					days.add(new JLabel(String.valueOf(c.get(Calendar.WEEK_OF_YEAR)), SwingConstants.CENTER));
				days.add(dayButton((Calendar) c.clone()));
			}
		days.revalidate();
		days.repaint();
	}

	private JButton dayButton(final Calendar day) {
		final JButton b = new JButton(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
		b.setMargin(new Insets(1, 1, 1, 1));
		b.setEnabled(dateModel.isValidDate(day));
		if (day.get(Calendar.MONTH) != displayed.get(Calendar.MONTH))
			b.setForeground(Color.GRAY);
		if (selectionModel.isSelectedDate(day.getTime())) {
			b.setBackground(UIManager.getColor("List.selectionBackground"));
			b.setForeground(UIManager.getColor("List.selectionForeground"));
		}
		if (todayHighlighted && isToday(day))
			b.setBorder(BorderFactory.createLineBorder(Color.RED));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Date d = day.getTime();
				int mode = selectionModel.getSelectionMode();
				boolean shift = (e.getModifiers() & ActionEvent.SHIFT_MASK) != 0, ctrl = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
				if (shift && mode != DateSelectionModel.SINGLE_SELECTION && selectionModel.getAnchorSelectionDate() != null)
					selectionModel.setSelectionInterval(selectionModel.getAnchorSelectionDate(), d);
				else if (ctrl && mode == DateSelectionModel.MULTIPLE_INTERVAL_SELECTION)
					selectionModel.addSelectionInterval(d, d);
				else
					selectionModel.setSelectionInterval(d, d);
			}
		});
		return b;
	}
}

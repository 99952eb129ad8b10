// Stand-in for com.jidesoft.combobox.MonthChooserPanel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Twelve month buttons under a year switcher; a click selects that whole month. */
public class MonthChooserPanel extends PopupPanel {
	private final DateModel dateModel;
	private final DateSelectionModel selectionModel = new DefaultDateSelectionModel();
	private final JLabel year = new JLabel("", SwingConstants.CENTER);
	private final Calendar displayed;

	public MonthChooserPanel() {
		this(new DefaultDateModel());
	}

	public MonthChooserPanel(DateModel model) {
		super(new BorderLayout());
		dateModel = model;
		selectionModel.setSelectionMode(DateSelectionModel.SINGLE_INTERVAL_SELECTION);
		displayed = DateChooserPanel.convertToMidnight(model.createCalendarInstance());
		displayed.set(Calendar.DAY_OF_MONTH, 1);
		JButton prev = new JButton("<"), next = new JButton(">");
		ActionListener yearStep = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayed.add(Calendar.YEAR, "<".equals(e.getActionCommand()) ? -1 : 1);
				year.setText(String.valueOf(displayed.get(Calendar.YEAR)));
			}
		};
		prev.addActionListener(yearStep);
		next.addActionListener(yearStep);
		JPanel top = new JPanel(new BorderLayout());
		top.add(prev, BorderLayout.WEST);
		top.add(year, BorderLayout.CENTER);
		top.add(next, BorderLayout.EAST);
		year.setText(String.valueOf(displayed.get(Calendar.YEAR)));
		JPanel months = new JPanel(new GridLayout(4, 3));
		String[] names = new DateFormatSymbols(getLocale()).getShortMonths();
		for (int m = 0; m < 12; m++) {
			final int month = m;
			JButton b = new JButton(names[m]);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Calendar first = (Calendar) displayed.clone();
					first.set(Calendar.MONTH, month);
					Calendar last = (Calendar) first.clone();
					last.add(Calendar.MONTH, 1);
					last.add(Calendar.DAY_OF_MONTH, -1);
					selectionModel.setSelectionInterval(first.getTime(), last.getTime());
					setSelectedObject(first);
				}
			});
			months.add(b);
		}
		add(top, BorderLayout.NORTH);
		add(months, BorderLayout.CENTER);
	}

	public DateModel getDateModel() {
		return dateModel;
	}

	public DateSelectionModel getSelectionModel() {
		return selectionModel;
	}
}

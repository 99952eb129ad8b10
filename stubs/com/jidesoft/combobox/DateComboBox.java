// Stand-in for com.jidesoft.combobox.DateComboBox (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A date field with a button that pops up a {@link DateChooserPanel}; a picked or typed date
 * becomes the value and is announced to the action listeners.
 */
public class DateComboBox extends JPanel {
	private final JTextField field = new JTextField(10);
	private final BasicArrowButton arrow = new BasicArrowButton(SwingConstants.SOUTH);
	private final DateModel dateModel = new DefaultDateModel();
	private Date date;

	public DateComboBox() {
		super(new BorderLayout());
		add(field, BorderLayout.CENTER);
		add(arrow, BorderLayout.EAST);
		arrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPopup();
			}
		});
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					String text = field.getText().trim();
					Date typed = text.isEmpty() ? null : format().parse(text);
					Calendar c = dateModel.createCalendarInstance();
					if (typed != null)
						c.setTime(typed);
					if (typed != null && !dateModel.isValidDate(c))
						throw new ParseException(text, 0);
					setDate(typed);
				} catch (ParseException ex) {
					field.setText(date == null ? "" : format().format(date));
				}
			}
		});
	}

	private DateFormat format() {
		DateFormat f = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
		f.setTimeZone(dateModel.getTimeZone());
		return f;
	}

	public DateModel getDateModel() {
		return dateModel;
	}

	public Date getDate() {
		return date;
	}

	/** Sets the value; listeners are told only when it changes. */
	public void setDate(Date newDate) {
		field.setText(newDate == null ? "" : format().format(newDate));
		if (newDate == null ? date == null : newDate.equals(date))
			return;
		date = newDate;
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "dateChanged");
		for (ActionListener l : listenerList.getListeners(ActionListener.class))
			l.actionPerformed(e);
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	public void setEditable(boolean editable) {
		field.setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		field.setEnabled(enabled);
		arrow.setEnabled(enabled);
	}

	@Override
	public void setLocale(Locale locale) {
		super.setLocale(locale);
		field.setText(date == null ? "" : format().format(date));
	}

	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		field.setToolTipText(text);
	}

	/** Pops up a calendar below the field; picking a day sets the date and closes it. */
	public void showPopup() {
		if (!isShowing())
			return;
		final JPopupMenu popup = new JPopupMenu();
		final DateChooserPanel chooser = new DateChooserPanel(dateModel);
		chooser.setLocale(getLocale());
		if (date != null)
			chooser.setSelectedDate(date);
		chooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED || chooser.getSelectedObject() == null) {
					popup.setVisible(false);
					setDate((Date) chooser.getSelectedObject());
				}
			}
		});
		popup.add(chooser);
		popup.show(this, 0, getHeight());
	}
}

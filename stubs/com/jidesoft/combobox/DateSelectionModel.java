// Stand-in for com.jidesoft.combobox.DateSelectionModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.combobox;

import java.util.Date;

import javax.swing.ListSelectionModel;

/** The days selected in a date chooser; modes as in {@link ListSelectionModel}. */
public interface DateSelectionModel extends Cloneable {
	int SINGLE_SELECTION = ListSelectionModel.SINGLE_SELECTION;
	int SINGLE_INTERVAL_SELECTION = ListSelectionModel.SINGLE_INTERVAL_SELECTION;
	int MULTIPLE_INTERVAL_SELECTION = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;

	void addSelectionInterval(Date date0, Date date1);

	void setSelectionInterval(Date date0, Date date1);

	void removeSelectionInterval(Date date0, Date date1);

	void clearSelection();

	boolean isSelectedDate(Date date);

	boolean isSelectionEmpty();

	void addDateSelectionListener(DateSelectionListener l);

	void removeDateSelectionListener(DateSelectionListener l);

	int getSelectionMode();

	void setSelectionMode(int mode);

	Date getLeadSelectionDate();

	void setLeadSelectionDate(Date date);

	Date getAnchorSelectionDate();

	void setAnchorSelectionDate(Date date);

	void setValueIsAdjusting(boolean adjusting);

	Date getSelectedDate();

	void setSelectedDate(Date date);

	Date[] getSelectedDates();

	void setSelectedDates(Date[] dates);

	Object clone() throws CloneNotSupportedException;
}

// Stand-in for com.jidesoft.grid.DateCellEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JTable;

import com.jidesoft.combobox.DateComboBox;

/** Edits a date with a {@link DateComboBox}; picking a date ends the edit. */
public class DateCellEditor extends ContextSensitiveCellEditor {
	protected DateComboBox _comboBox = new DateComboBox();
	private boolean loading;

	public DateCellEditor() {
		customizeExComboBox();
		_comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!loading)
					stopCellEditing();
			}
		});
	}

	/** Hook to adjust the combo box once it is made. */
	protected void customizeExComboBox() {
		_comboBox.setBorder(DEFAULT_CELL_EDITOR_BORDER);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		loading = true;
		_comboBox.setDate(value instanceof Date ? (Date) value : null);
		loading = false;
		return _comboBox;
	}

	public Object getCellEditorValue() {
		return _comboBox.getDate();
	}
}

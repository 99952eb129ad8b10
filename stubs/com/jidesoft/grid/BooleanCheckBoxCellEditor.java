// Stand-in for com.jidesoft.grid.BooleanCheckBoxCellEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/** Edits a boolean with a check box; one click toggles it and ends the edit. */
public class BooleanCheckBoxCellEditor extends ContextSensitiveCellEditor {
	public static final EditorContext CONTEXT = new EditorContext("BooleanCheckBox");

	private final JCheckBox checkBox = new JCheckBox();

	public BooleanCheckBoxCellEditor() {
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		checkBox.setSelected(Boolean.TRUE.equals(value));
		checkBox.setBackground(table.getSelectionBackground());
		return checkBox;
	}

	public Object getCellEditorValue() {
		return checkBox.isSelected();
	}
}

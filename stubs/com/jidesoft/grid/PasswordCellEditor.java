// Stand-in for com.jidesoft.grid.PasswordCellEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;
import javax.swing.JTable;

/** Edits text in a password field that hides what is typed. */
public class PasswordCellEditor extends ContextSensitiveCellEditor {
	public static final EditorContext CONTEXT = new EditorContext("Password");

	private final JPasswordField field = new JPasswordField();

	public PasswordCellEditor() {
		field.setBorder(DEFAULT_CELL_EDITOR_BORDER);
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		field.setText(value == null ? "" : value.toString());
		return field;
	}

	/** Like a text field editor, a mouse starts editing on a double click. */
	@Override
	public boolean isCellEditable(java.util.EventObject e) {
		return !(e instanceof java.awt.event.MouseEvent) || ((java.awt.event.MouseEvent) e).getClickCount() >= 2;
	}

	public Object getCellEditorValue() {
		return new String(field.getPassword());
	}
}

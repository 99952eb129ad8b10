// Stand-in for com.jidesoft.grid.NumberCellEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import com.jidesoft.converter.ObjectConverterManager;

/** Edits a number as text, parsed by the converter of its type; bad text keeps the editor open. */
public class NumberCellEditor extends ContextSensitiveCellEditor {
	protected JTextField _textField = new JTextField();
	private final Class<?> numberType;

	public NumberCellEditor(Class<?> numberType) {
		this.numberType = numberType;
		_textField.setHorizontalAlignment(SwingConstants.TRAILING);
		_textField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
		customizeTextField();
	}

	/** Hook to adjust the text field once it is made. */
	protected void customizeTextField() {
		_textField.setBorder(DEFAULT_CELL_EDITOR_BORDER);
	}

	private Class<?> type() {
		return getType() != null ? getType() : numberType;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		_textField.setText(value == null ? "" : ObjectConverterManager.toString(value, type(), getConverterContext()));
		return _textField;
	}

	public Object getCellEditorValue() {
		String text = _textField.getText().trim();
		return text.isEmpty() ? null : ObjectConverterManager.fromString(text, type(), getConverterContext());
	}

	/** Like a text field editor, a mouse starts editing on a double click. */
	@Override
	public boolean isCellEditable(java.util.EventObject e) {
		return !(e instanceof java.awt.event.MouseEvent) || ((java.awt.event.MouseEvent) e).getClickCount() >= 2;
	}

	@Override
	public boolean stopCellEditing() {
		if (!_textField.getText().trim().isEmpty() && getCellEditorValue() == null) {
			_textField.setBorder(BorderFactory.createLineBorder(Color.RED));
			return false;
		}
		return super.stopCellEditing();
	}
}

// Stand-in for com.jidesoft.grid.ListComboBoxCellEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;

/**
 * Edits a value by picking it from a list. Without values of its own, it lists the values that
 * the cell's converter context carries as an array user object.
 */
public class ListComboBoxCellEditor extends ContextSensitiveCellEditor {
	private final JComboBox comboBox = new JComboBox();
	private final boolean ownValues;
	private ObjectConverter converter;
	private boolean loading;

	public ListComboBoxCellEditor() {
		this(null, null);
	}

	public ListComboBoxCellEditor(Object[] values) {
		this(values, null);
	}

	@SuppressWarnings("unchecked")
	public ListComboBoxCellEditor(Object[] values, Class<?> type) {
		ownValues = values != null;
		if (values != null)
			comboBox.setModel(new DefaultComboBoxModel(values));
		setType(type);
		comboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, toText(value), index, isSelected, cellHasFocus);
			}
		});
		// As a table editor the combo box fires only on a pick or Enter, not while arrowing.
		comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!loading)
					stopCellEditing();
			}
		});
	}

	private String toText(Object value) {
		if (value == null)
			return "";
		ConverterContext ctx = getConverterContext();
		if (converter != null)
			return converter.toString(value, ctx);
		Class<?> t = getType() != null && !getType().isArray() ? getType() : value.getClass();
		return ObjectConverterManager.toString(value, t, ctx);
	}

	public JComboBox getComboBox() {
		return comboBox;
	}

	public void setConverter(ObjectConverter converter) {
		this.converter = converter;
	}

	@SuppressWarnings("unchecked")
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		ConverterContext ctx = getConverterContext();
		loading = true;
		if (!ownValues && ctx != null && ctx.getUserObject() instanceof Object[])
			comboBox.setModel(new DefaultComboBoxModel((Object[]) ctx.getUserObject()));
		comboBox.setSelectedItem(value);
		loading = false;
		return comboBox;
	}

	public Object getCellEditorValue() {
		return comboBox.getSelectedItem();
	}
}

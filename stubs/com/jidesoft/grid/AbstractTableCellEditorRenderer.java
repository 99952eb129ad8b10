// Stand-in for com.jidesoft.grid.AbstractTableCellEditorRenderer (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** One component that serves a cell both as its renderer and as its editor. */
public abstract class AbstractTableCellEditorRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
	public abstract Component createTableCellEditorRendererComponent(JTable table, int row, int column);

	public abstract void configureTableCellEditorRendererComponent(JTable table, Component editorRendererComponent, boolean forRenderer,
			Object value, boolean isSelected, boolean hasFocus, int row, int column);

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = createTableCellEditorRendererComponent(table, row, column);
		configureTableCellEditorRendererComponent(table, c, true, value, isSelected, hasFocus, row, column);
		return c;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Component c = createTableCellEditorRendererComponent(table, row, column);
		configureTableCellEditorRendererComponent(table, c, false, value, isSelected, true, row, column);
		return c;
	}
}

// Stand-in for com.jidesoft.grid.StyledTableCellRenderer (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.swing.StyledLabel;

/** A table cell renderer on a {@link StyledLabel}, so cell text can carry styles and wrap. */
public class StyledTableCellRenderer extends StyledLabel implements TableCellRenderer {
	public StyledTableCellRenderer() {
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setFont(table.getFont());
		customizeStyledLabel(table, value, isSelected, hasFocus, row, column);
		return this;
	}

	/** Sets the label's text from the value; subclasses add styles. */
	protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		clearStyleRanges();
		setText(value == null ? "" : ObjectConverterManager.toString(value, value.getClass()));
	}
}

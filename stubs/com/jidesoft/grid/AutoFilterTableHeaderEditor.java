// Stand-in for com.jidesoft.grid.AutoFilterTableHeaderEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** Gives an {@link AutoFilterTableHeader} the {@link AutoFilterBox} of the column being filtered. */
public class AutoFilterTableHeaderEditor extends AbstractCellEditor implements TableCellEditor {
	private AutoFilterBox box;

	protected AutoFilterBox createAutoFilterBox() {
		return new AutoFilterBox();
	}

	/** Hook to adjust each filter box made. */
	protected void customizeAutoFilterBox(AutoFilterBox autoFilterBox) {
	}

	/** The filter box of the view column; row is unused (-1). */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		box = createAutoFilterBox();
		box.setColumn(table, column);
		customizeAutoFilterBox(box);
		return box;
	}

	public Object getCellEditorValue() {
		return box == null ? null : box.getAllowedValues();
	}
}

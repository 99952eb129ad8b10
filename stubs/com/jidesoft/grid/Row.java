// Stand-in for com.jidesoft.grid.Row (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

/** One row of a {@link TreeTableModel}. */
public interface Row {
	Object getValueAt(int columnIndex);

	default void setValueAt(Object value, int columnIndex) {
	}

	default boolean isCellEditable(int columnIndex) {
		return false;
	}
}

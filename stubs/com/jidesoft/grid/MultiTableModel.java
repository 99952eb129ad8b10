// Stand-in for com.jidesoft.grid.MultiTableModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

/** A model whose columns a {@link TableScrollPane} splits into row-header, regular and footer tables. */
public interface MultiTableModel extends ContextSensitiveTableModel {
	int REGULAR_COLUMN = 0;
	int HEADER_COLUMN = 1;
	int FOOTER_COLUMN = 2;

	/** One of {@link #REGULAR_COLUMN}, {@link #HEADER_COLUMN}, {@link #FOOTER_COLUMN}. */
	int getColumnType(int column);

	int getTableIndex(int column);
}

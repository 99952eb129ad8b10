// Stand-in for com.jidesoft.grid.StyleModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

/** A table model that gives each cell a style, applied by {@link CellStyleTable}. */
public interface StyleModel {
	CellStyle getCellStyleAt(int row, int column);

	boolean isCellStyleOn();
}

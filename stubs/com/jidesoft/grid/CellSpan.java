// Stand-in for com.jidesoft.grid.CellSpan (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

/** A block of cells shown as one, anchored at (row, column). */
public class CellSpan {
	private final int row, column, rowSpan, columnSpan;

	public CellSpan(int row, int column, int rowSpan, int columnSpan) {
		this.row = row;
		this.column = column;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
	}

	public int getRow() { return row; }
	public int getColumn() { return column; }
	public int getRowSpan() { return rowSpan; }
	public int getColumnSpan() { return columnSpan; }

	boolean contains(int r, int c) {
		return r >= row && r < row + rowSpan && c >= column && c < column + columnSpan;
	}
}

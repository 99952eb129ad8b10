package com.evreto.dream.console.views.analysis.reports.wizard;

/**
 * A cell of the valves table, by row and column. Cells with the same row and column are equal.
 */
public class TableCell {
	private final int row;
	private final int column;

	public TableCell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public int hashCode() {
		return 31 * row + column;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TableCell))
			return false;
		TableCell other = (TableCell) obj;
		return row == other.row && column == other.column;
	}
}

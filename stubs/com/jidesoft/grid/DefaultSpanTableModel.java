// Stand-in for com.jidesoft.grid.DefaultSpanTableModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/** A table model holding the cell spans that {@link CellSpanTable} paints as merged cells. */
public class DefaultSpanTableModel extends DefaultTableModel {
	private final List<CellSpan> spans = new ArrayList<CellSpan>();
	private boolean cellSpanOn = true;

	public void addCellSpan(CellSpan span) {
		spans.add(span);
	}

	public void removeAllCellSpans() {
		spans.clear();
	}

	/** The span covering the cell, or null. */
	public CellSpan getCellSpanAt(int row, int column) {
		for (CellSpan span : spans)
			if (span.contains(row, column))
				return span;
		return null;
	}

	public boolean isCellSpanOn() {
		return cellSpanOn;
	}

	public void setCellSpanOn(boolean on) {
		cellSpanOn = on;
		fireTableDataChanged();
	}
}

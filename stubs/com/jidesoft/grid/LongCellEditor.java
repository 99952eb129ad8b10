// Stand-in for com.jidesoft.grid.LongCellEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

/** Edits Long values. */
public class LongCellEditor extends NumberCellEditor {
	public LongCellEditor() {
		super(Long.class);
	}
}

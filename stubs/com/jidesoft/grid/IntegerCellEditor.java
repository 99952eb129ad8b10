// Stand-in for com.jidesoft.grid.IntegerCellEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

/** Edits Integer values. */
public class IntegerCellEditor extends NumberCellEditor {
	public IntegerCellEditor() {
		super(Integer.class);
	}
}

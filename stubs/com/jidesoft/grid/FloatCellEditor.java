// Stand-in for com.jidesoft.grid.FloatCellEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

/** Edits Float values. */
public class FloatCellEditor extends NumberCellEditor {
	public FloatCellEditor() {
		super(Float.class);
	}
}

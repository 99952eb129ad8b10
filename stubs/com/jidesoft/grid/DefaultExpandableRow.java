// Stand-in for com.jidesoft.grid.DefaultExpandableRow (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

/** An expandable row whose values subclasses give; a bare one shows empty cells. */
public class DefaultExpandableRow extends ExpandableRow {
	public Object getValueAt(int columnIndex) {
		return null;
	}
}

// Stand-in for com.jidesoft.grid.NumberCellRenderer (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.SwingConstants;

/** Renders numbers through their converter, right-aligned unless set otherwise. */
public class NumberCellRenderer extends ContextSensitiveCellRenderer {
	public NumberCellRenderer() {
		setHorizontalAlignment(SwingConstants.TRAILING);
	}
}

// Stand-in for com.jidesoft.grid.CellRolloverSupport (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import java.awt.event.MouseEvent;

/** A cell renderer whose cell turns live (edited) while the mouse is over it; see {@link RolloverTableUtils}. */
public interface CellRolloverSupport {
	boolean isRollover(javax.swing.JTable table, MouseEvent e, int row, int column);
}

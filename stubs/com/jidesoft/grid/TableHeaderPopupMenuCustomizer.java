// Stand-in for com.jidesoft.grid.TableHeaderPopupMenuCustomizer (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

/** Adds items to the popup menu of a table header (see {@link TableHeaderPopupMenuInstaller}). */
public interface TableHeaderPopupMenuCustomizer {
	/** column: the view column clicked, or -1. */
	void customizePopupMenu(JTableHeader header, JPopupMenu popup, int column);
}

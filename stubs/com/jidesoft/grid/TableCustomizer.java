// Stand-in for com.jidesoft.grid.TableCustomizer (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.JTable;

/** Adjusts each table a {@link TableScrollPane} makes. */
public interface TableCustomizer {
	void customize(JTable table);
}

// Stand-in for com.jidesoft.grid.CellEditorFactory (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.CellEditor;

/** Makes a new cell editor each time one is needed. */
public interface CellEditorFactory {
	CellEditor create();
}

// Stand-in for com.jidesoft.grid.ContextSensitiveCellEditorFactory (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.CellEditor;

/** A factory whose editor depends on the editor context it is asked for. */
public interface ContextSensitiveCellEditorFactory extends CellEditorFactory {
	CellEditor create(EditorContext context);
}

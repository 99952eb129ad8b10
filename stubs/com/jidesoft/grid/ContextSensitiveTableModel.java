// Stand-in for com.jidesoft.grid.ContextSensitiveTableModel (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.table.TableModel;

import com.jidesoft.converter.ConverterContext;

/** A table model naming, per cell, the type, converter and editor that {@link JideTable} uses. */
public interface ContextSensitiveTableModel extends TableModel {
	ConverterContext getConverterContextAt(int row, int column);

	EditorContext getEditorContextAt(int row, int column);

	Class<?> getCellClassAt(int row, int column);
}

// Stand-in for com.jidesoft.grid.ContextSensitiveCellEditor (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.table.TableCellEditor;
import javax.swing.border.Border;

import com.jidesoft.converter.ConverterContext;

/** A cell editor told the type, converter context and editor context of the cell it edits. */
public abstract class ContextSensitiveCellEditor extends AbstractCellEditor implements TableCellEditor {
	public static final Border DEFAULT_CELL_EDITOR_BORDER = BorderFactory.createEmptyBorder(0, 2, 0, 2);

	private Class<?> type;
	private ConverterContext converterContext;
	private EditorContext editorContext;

	public Class<?> getType() {
		return type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public ConverterContext getConverterContext() {
		return converterContext;
	}

	public void setConverterContext(ConverterContext context) {
		converterContext = context;
	}

	public EditorContext getEditorContext() {
		return editorContext;
	}

	public void setEditorContext(EditorContext context) {
		editorContext = context;
	}
}

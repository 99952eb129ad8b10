// Stand-in for com.jidesoft.grid.ContextSensitiveCellRenderer (JIDE Grids, a commercial library no registry serves).
package com.jidesoft.grid;

import javax.swing.table.DefaultTableCellRenderer;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;

/** Shows a value as text through the converter of its type and context (set by {@link JideTable}). */
public class ContextSensitiveCellRenderer extends DefaultTableCellRenderer {
	private Class<?> type;
	private ConverterContext converterContext;

	void setContext(Class<?> type, ConverterContext context) {
		this.type = type;
		this.converterContext = context;
	}

	@Override
	protected void setValue(Object value) {
		Class<?> t = type != null ? type : value != null ? value.getClass() : Object.class;
		setText(value == null ? "" : ObjectConverterManager.toString(value, t, converterContext));
	}
}

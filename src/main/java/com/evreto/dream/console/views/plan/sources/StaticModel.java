/*
 * Table model for a water source in static mode: a single row of checkboxes, one column per pump
 * ID, each showing whether that pump is enabled. Edits go straight into the WaterSource after
 * FieldNotifier's topic is set to WATER_SOURCES_CHANGED, and every cell shares the default style
 * from CellStyles.
 */
package com.evreto.dream.console.views.plan.sources;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.model.WaterPump;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Tooltips;

import javax.swing.table.AbstractTableModel;

/**
 * Static mode pumps table model.
 * 
 */
public class StaticModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel {

	private WaterSource source;
	private CellStyle style;

	public StaticModel(WaterSource source) {
		this.source = source;
		CellStyles styles = Context.getBean(CellStyles.class);
		style = styles.getDefaultStyle();
	}

	@Override
	public int getColumnCount() {
		// The column count comes from the pump IDs, while tooltips index getPumps(), so that list
		// needs an entry for every column.
		return source.getPumpIDs().size();
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	/**
	 * A Boolean class with the checkbox editor context makes every cell a checkbox.
	 */
	public Class<?> getCellClassAt(int row, int col) {
		return Boolean.class;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}

	public EditorContext getEditorContextAt(int row, int col) {
		return BooleanCheckBoxCellEditor.CONTEXT;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return true;
	}

	/**
	 * Table columns are mapped to pump ids
	 */
	@Override
	public Object getValueAt(int row, int col) {
		return source.isPumpEnabled(col);
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		FieldNotifier.setTopic(Topics.WATER_SOURCES_CHANGED.name());
		// The topic is set before the write so that the change is reported under it; the column
		// index is passed as the pump index, and the value must be a Boolean.
		source.enablePump(col, (Boolean) value);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col) {
		// Headers count from 1, so column 0 shows "1".
		return Integer.toString(col + 1);
	}

	public String getColumnTooltip(int col) {
		WaterPump pump = source.getPumps().get(col);
		return Tooltips.tooltips2html(Tooltips.getTooltips(pump.getId()));
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		return style;
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}
}

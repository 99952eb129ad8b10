/*
 * Presents one WaterSource as a grid for a JIDE table. Row 0 holds each pump's enable flag. Each
 * following row is a stage, with its flow limit in column 0 and a per-pump enable flag in the
 * other columns. Cell (0,0) is a fixed caption and the only read-only cell. Reads and writes go
 * straight to the source, and every non-null write sets the WATER_SOURCES_CHANGED topic and
 * refreshes the whole table.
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
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltips;

import javax.swing.table.AbstractTableModel;

public class NominalFlowModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel {
	private WaterSource source;
	private CellStyle style;
	private CellStyle firstRowStyle;
	private Localizer i18n =  Context.getBean(Localizer.class);


	public NominalFlowModel(WaterSource source) {
		this.source = source;
		CellStyles styles = Context.getBean(CellStyles.class);
		style = styles.getDefaultStyle();
		firstRowStyle = styles.getEmphasizedStyle();
	}

	public int getColumnCount() {
		// One column per pump id plus the flow-limit column, so 3 pumps give 4 columns.
		return source.getPumpIDs().size() + 1;
	}

	public int getRowCount() {
		// One row per stage plus the pump-enable row, so 2 stages give 3 rows.
		return source.getNofStages() + 1;
	}

	public Class<?> getCellClassAt(int row, int col) {
		if (row == 0 && col == 0) {
			return String.class;
		}
		if (col == 0) {
			return Float.class;
		}
		return Boolean.class;
	}

	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}

	public EditorContext getEditorContextAt(int row, int col) {
		// Every pump column, including row 0, is edited with a checkbox, while column 0 uses no
		// special editor context.
		if (col > 0) {
			return BooleanCheckBoxCellEditor.CONTEXT;
		}
		return null;
	}

	public boolean isCellEditable(int row, int col) {
		return row != 0 || col != 0;
	}

	public Object getValueAt(int row, int col) {
		if (row == 0) {
			// Indices shift by one on both axes: cell (2,3) reads stage 1, pump 2, and cell (0,3)
			// reads whether pump 2 is enabled.
			return col == 0 ? i18n.getString("NominalFlowPanel.tr.1")
					: source.isPumpEnabled(col - 1);
		}
		return col == 0 ? source.getStageLimit(row - 1)
				: source.isStagePumpEnabled(row - 1, col - 1);
	}

	public void setValueAt(Object value, int row, int col) {
		// A null edit is dropped before the change topic is set, so it neither marks the sources
		// changed nor refreshes.
		if (value == null) {
			return;
		}
		FieldNotifier.setTopic(Topics.WATER_SOURCES_CHANGED.name());
		if (row == 0) {
			source.enablePump(col - 1, (Boolean) value);
		} else if (col == 0) {
			source.setStageLimit(row - 1, (Float) value);
		} else {
			source.enableStagePump(row - 1, col - 1, (Boolean) value);
		}
		// A full data-changed event repaints every cell, not only the edited one.
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col) {
		if (col == 0) {
			return i18n.getString("common.FLOW") + " "
					+ Helper.getFlowUnits(true);
		}
		return Integer.toString(col);
	}

	public String getColumnTooltip(int col) {
		if (col == 0) {
			return i18n.getString("common.FLOW") + " "
					+ Helper.getFlowUnits(true);
		}
		// The pump is looked up by position col - 1 in getPumps(), and its tooltip lines are
		// converted to HTML for the header.
		WaterPump pump = source.getPumps().get(col - 1);
		return Tooltips.tooltips2html(Tooltips.getTooltips(pump.getId()));
	}

	public CellStyle getCellStyleAt(int row, int col) {
		// Row 0, the pump-enable row, gets the emphasized style, and every stage row shares the
		// default style.
		if (row == 0) {
			return firstRowStyle;
		}
		return style;

	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}
}

/*
 * Lists the satellites of the current device image, one row each, with their index, an editable
 * name and their outputs as CSV display text. setTarget reloads the list from the image and
 * rebuilds the per-cell styles; activate subscribes the event handlers and then calls it. Name
 * edits, output changes and resets go straight to the Satellite objects, each after selecting the
 * satellite change topic. Edited cells are bolded by setValueAt, or by handleFieldChange when a
 * field of a row changes.
 */
package com.evreto.dream.console.views.plan.sats;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.Table;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.Satellite;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceImage;

import java.awt.Font;
import java.util.List;
import java.util.Set;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SatsModel extends AbstractTableModel implements ContextSensitiveTableModel, ConsoleModel, StyleModel {
	
	/**
	 * Row order follows the order returned by getObjects; each row index maps into this list.
	 */
	private List<Satellite> model = Lists.newArrayList();
	private DeviceImage			image;
	private Table<CellStyle>	styles = new Table<CellStyle>();
	private	boolean				readOnly = Context.isReadOnly();
	private Localizer			i18n = Context.getBean(Localizer.class);
	/**
	 * Passed to Helper.ids2DisplayCsv for the outputs column; changing it repaints the whole
	 * table.
	 */
	private boolean				showNames;

	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			setTarget(Context.getCurrentTarget());
		} else
			AnnotationProcessor.unprocess(this);
	}
	
	@Override
	public int getObjectRow(ID soid) {
		// Linear search by ID equality; returns the first match, or -1 when the satellite is not
		// listed.
		for (int i = 0; i < model.size(); i++)
			if (model.get(i).getId().equals(soid))
				return i;
		
		return -1;
	}
	
	public Satellite getSatellite(int row) {
		// Out-of-range rows, including -1, give null instead of an exception.
		if (row < 0 || row >= model.size())
			return null;
		
		return model.get(row);
	}

	public void clear(int row) {
		FieldNotifier.setTopic(Topics.SAT_CHANGED.name());

		// Row -1 resets every satellite; any other out-of-range row does nothing.
		if (row == -1) {
			for (Satellite sat : model)
				sat.reset();

			fireTableDataChanged();
			return;
		}

		Satellite	sat = getSatellite(row);
		if (sat == null) return;
		
		sat.reset();
		fireTableDataChanged();
	}

	/*
	 * handle state updates
	 */
	@EventTopicSubscriber(topic="SAT_STATES")
	@Override
	public void handleStateUpdate(String topic, Object data) {
		fireTableDataChanged();
	}

	/*
	 * handle target changing
	 */
	@EventTopicSubscriber(topic="CHANGE_TARGET")
	@Override
	public void handleTargetSelection(String topic, ID soid) {
	}

	public void setTarget(ID deviceID) {
		readOnly = Context.isReadOnly();
		
		// The list is emptied first, so a target with no image leaves an empty table.
		model.clear();
		image = Context.getImage(deviceID);
		if (image == null) {
			fireTableDataChanged();
			return;
		}
		
		model.addAll(image.getObjects(Satellite.class));
		// Styles are sized from getRowCount, so they must be rebuilt after the list is filled.
		resetStyles();
		
		fireTableDataChanged();
	}

	public void setOuputs(int row, Set<ID> outputs) {
		FieldNotifier.setTopic(Topics.SAT_CHANGED.name());
		// The topic is selected even when the row is out of range and nothing changes.
		if (row < 0 || row >= model.size()) return;
		
		Satellite sat = model.get(row);
		sat.setOutputs(outputs);
		// Only this row is repainted, since only its outputs changed.
		fireTableRowsUpdated(row, row);
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public int getRowCount() {
		return model.size();
	}

	@Override
	public Class<?> getCellClassAt(int row, int col) {
		switch(col) {
		case 1  : return String.class;
		default : return null;
		}
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		return null;
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		// Only names are editable, on any row.
		return !readOnly && col == 1;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Unlike getSatellite, this indexes the list directly, so row must be below getRowCount.
		Satellite	sat = model.get(row);
		
		switch(col) {
		case 0: return sat.getId().getIddIndex();
		case 1: return sat.getName();
		// Outputs are indented by four spaces and left-aligned by resetStyles.
		case 2: return "    " + Helper.ids2DisplayCsv(sat.getOutputs(), isShowNames());
		}

		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		FieldNotifier.setTopic(Topics.SAT_CHANGED.name());
		// Only the name column is written; the value is cast to String.
		if (col != 1) return;
			
		Satellite  sat = model.get(row);
		sat.setName((String) value);
		styles.get(row, col).setFontStyle(Font.BOLD);
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int col) {
		switch(col) {
			case 0: return i18n.getString("common.ID");
			case 1: return i18n.getString("common.NAME");
			case 2: return i18n.getString("SatsView2.th.2");
			default: return null;
		}
	}
	
	@Override
	public CellStyle getCellStyleAt(int row, int column) {
		return styles.get(row, column);
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

	public void resetStyles() {
		// Replaces the style table with a new one sized to the current rows and three columns,
		// then left-aligns the outputs column.
		styles = Context.getBean(CellStyles.class).makeDefaultTableStyles(getRowCount(), getColumnCount());
		for (int row = 0; row < getRowCount(); row++)
			styles.get(row, 2).setHorizontalAlignment(SwingConstants.LEFT);
	}
	
	public void handleFieldChange(int row, ImageField field) {
		int col;
		
		// Maps the changed field to its column: alias to the name column 1, objects to the outputs
		// column 2, anything else to -1.
		switch (field.getIndex()) {
		case IDD.SAT_ALIAS: col = 1; break;
		case IDD.SAT_OBJECTS: col = 2; break;
		default: col = -1; break;
		}
		
		CellStyle style = styles.get(row, col);
		// Only a style that the lookup returns is bolded.
		if (style != null)
			style.setFontStyle(Font.BOLD);
	}

	public boolean isShowNames() {
		return showNames;
	}

	public void setShowNames(boolean showNames) {
		this.showNames = showNames;
		fireTableDataChanged();
	}
}

/*
 * Shows the image's water sources as an editable table, one row per SourceModel, with a symbol, a
 * pump count picked from 0 to 6, and a yes/no water-meter flag. reload takes the source list
 * straight from the image model, so setValueAt changes the SourceModel objects that getSources
 * returned and then marks the editor dirty.
 */
package com.evreto.dream.imagemaker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.YesNoConverter;
import com.evreto.dream.imagemaker.models.ImageModel;
import com.evreto.dream.imagemaker.models.SourceModel;

import java.util.List;

public class ModelSources extends BaseTableModel {

	private List<SourceModel> model;
	
	public ModelSources() {
		reload(false);
	}

	@Override
	public void reload(boolean makeDirty) {
		imageModel = Context.getImageEditor().getModel();
		model = imageModel.getSources();
		fireTableDataChanged();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public int getRowCount() {
		return model != null ? model.size() : 0;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// The symbol column is read-only; the pump count and water-meter columns can be edited.
		return column > 0;
	}
	
	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0: return "#";
		case 1: return "Number of pumps";
		case 2: return "Water meter attached";
		default: return "";
		}
	}
	
	public Class<?> getCellClassAt(int row, int col) {
		switch (col) {
		case 0: return String.class;
		case 1: return Integer[].class;
		case 2: return Boolean.class;
		}
		return null;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		switch (col) {
		// The pump column offers the fixed choices 0 through 6, paired with the "Numbers" editor
		// context returned by getEditorContextAt.
		case 1: return new ConverterContext("Numbers", new Integer[] {0, 1, 2, 3, 4, 5, 6});
		case 2: return YesNoConverter.CONTEXT;
		default:
			return null;
		}
	}

	public EditorContext getEditorContextAt(int row, int col) {
		return col == 1 ? new EditorContext("Numbers") : null;
	}

	@Override
	public Object getValueAt(int row, int col) {
		SourceModel source = model.get(row);
		switch (col) {
		// Symbols are offset by one, so row 0 shows wsSymbols[1].
		case 0: return ImageModel.wsSymbols[row + 1];
		case 1: return source.getNofPumps();
		case 2: return source.isWm();
		default: return "";
		}
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		SourceModel source = model.get(row);
		
		switch (col) {
		// Values go through toString, so both Integer and String edits parse. Boolean.parseBoolean
		// yields true only for the text "true", in any letter case.
		case 1:	source.setNofPumps(Integer.parseInt(value.toString())); break;
		case 2: source.setWm(Boolean.parseBoolean(value.toString())); break;
		}
		fireTableDataChanged();
		fireDirty();
	}
}

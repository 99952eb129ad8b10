/*
 * Backs an editable grid of the image's lines, with one row per LineModel taken from the image
 * open in the editor. When isDream() is true the grid has ten columns, including central
 * fertilization, central filtration and water source, and the main valve is chosen from a numbered
 * list; otherwise it has seven columns and the main valve is a yes/no flag. Edits go into the
 * LineModel or, where counts of objects change, through the ImageModel. After each edit the table
 * refreshes and is flagged dirty.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.YesNoConverter;
import com.evreto.dream.imagemaker.models.FertSiteModel;
import com.evreto.dream.imagemaker.models.FilterSiteModel;
import com.evreto.dream.imagemaker.models.ImageModel;
import com.evreto.dream.imagemaker.models.LineModel;

import java.util.List;

/**
 * Table model for line table.
 */
public class ModelLines extends BaseTableModel {

	/**
	 * The image's own line list, replaced on each reload.
	 */
	private List<LineModel> model;
	
	public ModelLines() {
		super();
		reload(false);
	}
	
	@Override
	public void reload(boolean dirty) {
		this.imageModel = Context.getImageEditor().getModel();
		this.model = this.imageModel.getLines();
		fireTableDataChanged();
		if (dirty) {
			fireDirty();
		}
	}

	@Override
	public int getColumnCount() {
		return this.isDream()
			? 10
			: 7;
	}

	@Override
	public int getRowCount() {
		return this.model != null
			? this.model.size()
			: 0;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		LineModel line = this.model.get(row);
		
		switch (col) {
		case 1:
			return true;
		case 2:
			// Adding a local site needs a free output, but removing an existing one is always
			// allowed; columns 3 to 6 follow the same rule for their own capacity checks.
			if (line.getLocalFertSite() == null && !this.imageModel.canAddOutput()) {
				return false;
			}
			return true;
		case 3:
			if (line.getLocalFilterSite() == null && !this.imageModel.canAddOutput()) {
				return false;
			}
			return true;
		case 4:
			if (line.getMainValve() == 0 && !this.imageModel.canAddOutput()) {
				return false;
			}
			return true;
		case 5:
			if (line.getWaterMeter() == null && !this.imageModel.canAddWaterMeter()) {
				return false;
			}
			return true;
		case 6:
			if (line.getPressureMeter() == null && !this.imageModel.canAddInput(false)) {
				return false;
			}
			return true;
		case 7:
			// The central and water source columns are editable only when there is at least one
			// entry to choose.
			return this.imageModel.getFertSites(true).size() > 0;
		case 8:
			return this.imageModel.getFilterSites(true).size() > 0;
		case 9:
			return this.imageModel.getSources().size() > 0;
		default:
			return false;
		}
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return "#";
		case 1:
			return "Valves";
		case 2:
			return "{Local" + System.lineSeparator() + "fertilization:p}";
		case 3:
			return "{Local" + System.lineSeparator() + "filtration:p}";
		case 4:
			return "MV";
		case 5:
			return "WM";
		case 6:
			return "PM";
		case 7:
			return "{Central" + System.lineSeparator() + "fertilization:p}";
		case 8:
			return "{Central" + System.lineSeparator() + "filtration:p}";
		case 9:
			return "WS";
		}
		return "";
	}

	public Class<?> getCellClassAt(int row, int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Integer.class;
		case 2:
			return Boolean.class;
		case 3:
			return Boolean.class;
		case 4:
			// On Dream devices the main valve is a numbered choice; otherwise it is a boolean.
			return this.isDream()
				? Object[].class
				: Boolean.class;
		case 5:
			return Boolean.class;
		case 6:
			return Boolean.class;
		case 7:
			return Object[].class;
		case 8:
			return Object[].class;
		case 9:
			return Object[].class;
		}
		return null;
	}
	
	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		switch (col) {
		case 2:
		case 3:
		case 5:
		case 6:
			return YesNoConverter.CONTEXT;
		case 4:
			return this.isDream()
				? new ConverterContext("Enums", this.getPossibleValues(row, col))
				: YesNoConverter.CONTEXT;
		case 7:
		case 8:
		case 9:
			return new ConverterContext("Enums", this.getPossibleValues(row, col));
		}
		return null;
	}
	
	public EditorContext getEditorContextAt(int row, int col) {
		switch (col) {
		case 4:
			return this.isDream()
				? new EditorContext("Enums")
				: null;
		case 7:
		case 8:
		case 9:
			return new EditorContext("Enums");
		}
		return null;
	}
	
	private Object[] getPossibleValues(int row, int col) {
		String[] values;
		int amount = 0;
				
		switch (col) {
		case 4:
			// Main valve numbers run from 1 to the number of lines: 3 lines give "-", "1", "2",
			// "3".
			amount = this.imageModel.getLines().size();
			break;
		case 7:
			amount = this.imageModel.getFertSites(true).size();
			break;
		case 8:
			amount = this.imageModel.getFilterSites(true).size();
			break;
		case 9:
			// Takes the first (number of sources + 1) symbols from ImageModel.wsSymbols and
			// returns early, skipping the "-" list.
			values = new String[this.imageModel.getSources().size() + 1];
			for (int i = 0; i < values.length; i++) {
				values[i] = ImageModel.wsSymbols[i];
			}
			return values;
		}

		// Index 0 holds "-" for none, and the other entries are 1-based numbers as strings.
		values = new String[amount + 1];
		values[0] = "-";
		for (int i = 1; i < values.length; i++) {
			values[i] = String.format("%d", i);
		}
		return values;
	}

	@Override
	public Object getValueAt(int row, int col) {
		LineModel line = this.model.get(row);
		
		switch (col) {
		case 0:
			// Shows a 1-based row number.
			return row + 1;
		case 1:
			return line.getNofValves();
		case 2:
			return line.getLocalFertSite() != null;
		case 3:
			return line.getLocalFilterSite() != null;
		case 4:
			// left as object - not as boolean - for Dream editing
			if (this.isDream()) {
				return line.getMainValve() > 0
					? line.getMainValve()
					: "-";
			} else {
				return line.getMainValve() > 0;
			}
		case 5:
			return line.getWaterMeter() != null;
		case 6:
			return line.getPressureMeter() != null;
		case 7:
			List<FertSiteModel> sites = this.imageModel.getFertSites(true);
			for (int i = 0; i < sites.size(); i++){
				// Shows the 1-based position of the line's central site in the site list, or "-"
				// when none matches.
				if (sites.get(i).equals(line.getCentralFertSite())) {
					return String.format("%d", i + 1);
				}
			}
			return "-";
		case 8:
			List<FilterSiteModel> filtersites = this.imageModel.getFilterSites(true);
			for (int i = 0; i < filtersites.size(); i++){
				if (filtersites.get(i).equals(line.getCentralFilterSite())) {
					return String.format("%d", i + 1);
				}
			}
			return "-";
		case 9:
			// The stored water source is an index into wsSymbols.
			return ImageModel.wsSymbols[line.getWaterSource()];
		}
		return "";
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (value == null) {
			return;
		}
		
		LineModel line = this.model.get(row);
		
		switch (col) {
		case 1:
			// Passes the row index rather than the line, so the ImageModel applies the valve
			// count.
			this.imageModel.setNofValves(row, (Integer)value);
			break;
		case 2:
			this.imageModel.setFertSite(line, Boolean.parseBoolean(value.toString()));
			break;
		case 3:
			this.imageModel.setFilterSite(line, Boolean.parseBoolean(value.toString()));
			break;
		case 4:
			String string = value.toString();
			int nofMainValves = this.imageModel.getNofObjects(ObjectType.MAINVALVE);
			// "-" from the Dream list and "false" from the yes/no editor both remove the valve and
			// lower the main valve count by one.
			if (string.equals("-") || string.equals("false")) {
				line.setMainValve(0);
				this.imageModel.setNofObjects(ObjectType.MAINVALVE, nofMainValves - 1);
			} else if (this.isDream()) {
				int number = Integer.parseInt(string);
				// Raises the main valve count to the chosen number but never lowers it: a count of
				// 2 with choice 4 becomes 4.
				if (nofMainValves < number) {
					this.imageModel.setNofObjects(ObjectType.MAINVALVE, number);
				}
				line.setMainValve(number);
			} else {
				// Outside Dream, the line gets valve 1 and the count is set to 1, but only when an
				// output is free.
				if (this.imageModel.canAddOutput()) {
					line.setMainValve(1);
					this.imageModel.setNofObjects(ObjectType.MAINVALVE, 1);
				} 
			}				
			break;
		case 5:
			line.setWaterMeter((Boolean)value);
			break;
		case 6:
			line.setPressMeter((Boolean)value);
			break;
		case 7:
			try
			{
				// "2" selects index 1. Both a "-" that fails to parse and an out-of-range index
				// land in the catch and clear the site.
				int index = Integer.parseInt(value.toString()) - 1;
				FertSiteModel site = this.imageModel.getFertSites(true).get(index);
				line.setCentralFertSite(site);
			} catch (Exception e) {
				line.setCentralFertSite(null);
			}
			break;
		case 8:
			try {
				int index = Integer.parseInt(value.toString()) - 1;
				FilterSiteModel site = this.imageModel.getFilterSites(true).get(index);
				line.setCentralFilterSite(site);
			} catch (Exception e) {
				line.setCentralFilterSite(null);
			}
			break;
		case 9:
			// Maps the chosen symbol back to its index.
			int index = this.imageModel.getWaterSourceIndex(value.toString());
			line.setWaterSource(index);
			break;
		}
		fireTableDataChanged();
		fireDirty();
	}

	/**
	 * Get the list of lines of which the rows are given
	 * 
	 * @param rows
	 * @return
	 */
	public List<LineModel> getLines(int[] rows) {
		List<LineModel> lines = Lists.newArrayList();
		// A null selection gives an empty list.
		if (rows == null) {
			return lines;
		}
		for (int i = 0; i < rows.length; i++) {
			lines.add(this.model.get(rows[i]));
		}
		return lines;
	}

	/**
	 * @return the list of lines
	 */
	public List<LineModel> getLines() {
		// Returns a copy, so changes to the returned list do not alter the table's list.
		return Lists.newArrayList(this.model);
	}

}

/*
 * Table model that lists one device's seasons in three columns: name, start date and end date. The
 * local list mirrors the AnalysisLibrary: setTarget and removeSeasons reload it from the library,
 * while addSeason and clear change both the library and the list. Every cell edit is written to
 * the library immediately.
 */
package com.evreto.dream.console.prefs;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.DateConverter;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Utils;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.Season;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SeasonsModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel {

	/**
	 * One editor context shared by both date columns.
	 */
	private EditorContext       dateContext = new EditorContext("Date");
	private AnalysisLibrary library     = Context.getAnalysisLibrary();
	private List<Season>      model       = new ArrayList<>();
	private ID                deviceID;
	private Localizer         i18n        = Context.getBean(Localizer.class);
	private CellStyle         style       = Context.getBean(CellStyles.class).getDefaultStyle();

	/**
	 * A null device empties the table; otherwise the list becomes a fresh copy of the library's
	 * seasons for that device.
	 */
	public void setTarget(ID deviceID) {
		this.deviceID = deviceID;
		if ( deviceID == null ) model.clear();
		else model = Lists.newArrayList(library.getSeasons(deviceID));
		fireTableDataChanged();
	}

	public Collection<Season> getSeasons() { return model; }

	public void addSeason(String name, long from, long until) {
		Season      season = library.addSeason(deviceID, name, from, until);
		model.add(season);
		fireTableDataChanged();		
	}
	
	/**
	 * Every index is looked up in the unchanged list before the reload. For example, {1, 3}
	 * deletes the seasons shown at rows 1 and 3 with no index shifting.
	 */
	public void removeSeasons(int[] indexes) {
		for (int i : indexes) {
			String    sid = model.get(i).getId().toString();
			library.removeSeason(deviceID, sid);
		}
		model = Lists.newArrayList(library.getSeasons(deviceID));
		fireTableDataChanged();
	}
	
	/**
	 * Matches names exactly against the currently loaded seasons.
	 */
	public boolean contains(String name) {
		for (Season season : model)
			if ( name.equals(season.getName()) )
				return true;
		return false;
	}
	
	public void clear() {
		library.removeSeasons(deviceID);
		model.clear();
		fireTableDataChanged();
	}
	
	@Override
	public Class<?> getCellClassAt(int row, int col) 
	{
		switch (col) {
		case 0: return String.class;
		case 1: return Date.class;
		case 2: return Date.class;
		}
		return null;
	}

	/**
	 * Columns 1 and 2 are converted and edited as dates; column 0 uses the defaults.
	 */
	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
    if (col >= 1)
      return DateConverter.DATE_CONTEXT;
    return null;
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		if (col >= 1) return dateContext; 
		return null;
	}
	
	@Override
	public int getRowCount() { return model.size(); }

	@Override
	public int getColumnCount() { return 3; }

	@Override
	public boolean isCellEditable(int row, int col) { return !Context.isReadOnly(); }

	/**
	 * Times are stored as millisecond longs and wrapped in a new Date on each read.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		if (row >= model.size()) return null;
		Season season = model.get(row);
		switch (col) {
		case 0: return season.getName();
		case 1: return new Date(season.getFrom());
		case 2: return new Date(season.getUntil());
		}
		return null;
	}

	/**
	 * Ignores null values and out-of-range rows. Start dates pass through Utils.getDayStart and
	 * end dates through Utils.getDayEnd before being stored. Each change is saved to the library
	 * before the cell update is fired.
	 */
	@Override
	public void setValueAt(Object value, int row, int col) {
		if (row >= model.size() || value == null) return;
		Season season = model.get(row);
		switch (col) {
		case 0: season.setName(value.toString()); break;
		case 1: {
			Date date = (Date) value;
			season.setFrom(new Date(Utils.getDayStart(date)).getTime());
			break;
		}
		case 2: {
			Date date = (Date) value;
			season.setUntil(new Date(Utils.getDayEnd(date)).getTime());
			break;
		}
		}
		library.update(season);
		fireTableCellUpdated(row, col);
	}

	/**
	 * Column headers come from the localized keys SeasonsModel.th.0 through SeasonsModel.th.2.
	 */
	@Override
	public String getColumnName(int col) { return i18n.getString("SeasonsModel.th." + col); }

	@Override
	public boolean isCellStyleOn() { return true; }
	
	@Override
	public CellStyle getCellStyleAt(int arg0, int arg1) { return style; }
	
}

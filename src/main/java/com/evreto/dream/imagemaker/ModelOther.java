/*
 * Presents the image's counts of miscellaneous object types as a two-column table: each row is an
 * ObjectType, column 0 shows its label and column 1 shows its current count, which the user can
 * edit. reload rebuilds the row list and caches the image model in the inherited imageModel field.
 * getValueAt and setValueAt then read and write through that field, so the constructor calls
 * reload before any cell is read.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;

import java.util.List;

public class ModelOther extends BaseTableModel {

	/**
	 * Row order is fixed by reload: Dream devices get nine rows, with four extra types first, and
	 * other devices get five.
	 */
	private List<ObjectType> model; 
	
	public ModelOther() {
		model = Lists.newArrayList();
		reload(false);
	}
	
	@Override
	public void reload(boolean makeDirty) {
		imageModel = Context.getImageEditor().getModel();
		
		model = Lists.newArrayList();
		// Only Dream devices list virtual water meters, conditions, alarm outputs and valve
		// groups, ahead of the five common types.
		if (Context.getImageEditor().getDeviceType().isDream()) {
			model.add(ObjectType.VIRTWATERMETER);
			model.add(ObjectType.CONDITION);
			model.add(ObjectType.AOUT);
			model.add(ObjectType.VALVEGROUP);
		}
		model.add(ObjectType.RADIATIONSET);
		model.add(ObjectType.WATERMETER);
		model.add(ObjectType.SATELLITE);
		model.add(ObjectType.SENSOR);
		model.add(ObjectType.CONTACT);
		
		// Listeners redraw first, and the dirty flag is raised only when the caller asks for it,
		// so the constructor's reload(false) leaves the image unmodified.
		fireTableDataChanged();
		if (makeDirty)
			fireDirty();
	}
	
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return model != null ? model.size() : 0;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the amount column is editable; the labels are fixed.
		return col == 1;
	}
	
	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0: return "Object type";
		case 1: return "Amount";
		default: return "";
		}
	}
	
	public Class<?> getCellClassAt(int row, int col) {
		return col == 0 ? String.class : Integer.class;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return null;
	}

	public EditorContext getEditorContextAt(int row, int col) {
		return null;
	}

	@Override
	public Object getValueAt(int row, int col) {
		ObjectType type = model.get(row);
		
		if (col == 0)
			switch (type) {
			case WATERMETER: return "  Free water meters";
			case VIRTWATERMETER: return "  Virtual water meters";
			case SATELLITE: return "  Satellites";
			case VALVEGROUP: return "  Valve groups";
			case SENSOR: return "  Analog sensors";
			case CONDITION: return "  Conditions";
			case RADIATIONSET: return "  Radiation sets";
			case AOUT: return "  Alarm outputs";
			case CONTACT: return "  Contacts";
			default: break;
			}
		
		// Sensors are counted through getSensors(false) rather than the generic getNofObjects
		// count.
		switch (type) {
		case SENSOR: return imageModel.getSensors(false).size();
		default: return imageModel.getNofObjects(type);
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// A null edit leaves the count untouched and fires no events.
		if (value == null)
			return;
		
		ObjectType type = model.get(row);
		// The cell class is Integer, so the editor is expected to supply an Integer; any other
		// type fails this cast.
		int amount = (Integer)value;
		// Five types have dedicated setters; the rest, such as conditions or radiation sets, go
		// through setNofObjects.
		switch (type) {
		case WATERMETER: imageModel.setNofFreeWM(amount); break;
		case SATELLITE: imageModel.setNofSatellites(amount); break;
		case VALVEGROUP:  imageModel.setNofValveGroups(amount); break;
		case SENSOR: imageModel.setNofStandaloneSensors(amount); break;
		case CONTACT: imageModel.setNofContacts(amount); break;
		default: imageModel.setNofObjects(type, (Integer)value);
		}
		fireTableDataChanged();
		fireDirty();
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		return col == 0 ? leftStyle : defaultStyle;
	}
}

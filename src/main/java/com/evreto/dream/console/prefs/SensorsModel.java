/*
 * A table model that lists the sensors of one device in nine columns and writes threshold and site
 * edits back to them. setTarget loads the sensors from the device image. The JIDE interface
 * methods supply a cell class, converter, editor context and style for each column. Each
 * setValueAt updates the sensor, copies the sensor's preferences into the device preferences, sets
 * the global dirty flag and notifies the table. findRow lets a view locate a sensor by its ID.
 */
package com.evreto.dream.console.prefs;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.StyleModel;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.EnumConverter;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceObject;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.EventBus;

public class SensorsModel extends AbstractTableModel implements ContextSensitiveTableModel, StyleModel {

	/**
	 * One entry per table row, in the order the image returned them; it is replaced by a fresh
	 * list on every non-null setTarget.
	 */
	private List<Sensor> model = Lists.newArrayList();
	private EditorContext floatContext = new EditorContext("Float");
	private CellStyles styles = Context.getBean(CellStyles.class);
	private Localizer i18n = Context.getBean(Localizer.class);

	/**
	 * A null ID empties the table; otherwise the list is rebuilt from the device image. Either way
	 * the table is told that all of its data changed.
	 */
	public void setTarget(ID deviceID) {
		if (deviceID == null) {
			model.clear();
		} else {
			model = Lists.newArrayList();
			model.addAll(Context.getImage(deviceID).getObjects(Sensor.class));
		}
		fireTableDataChanged();
	}

	@Override
	public Class<?> getCellClassAt(int row, int col) {
		switch (col) {
		case 0: return String.class;					// Sensor id
		case 1: return String.class;					// Sensor name
		case 2: return SensorType.class;				// Sensor type
		case 3: return Units.class;						// Sensor units
		case 4: return float.class;						// Low threshold value
		case 5: return String.class;					// Low threshold name
		case 6: return float.class;						// High threshold value
		case 7: return String.class;					// High threshold name
		case 8: return String.class;					// Sensor site
		default: return null;
		}
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		switch (col) {
		// Type and units are converted with the US or the default enum context, depending on the
		// context's metrics setting.
		case 2: return Context.isUsaMetrics() ? EnumConverter.CONTEXT_US : EnumConverter.CONTEXT;
		case 3: return Context.isUsaMetrics() ? EnumConverter.CONTEXT_US : EnumConverter.CONTEXT;
		// Both threshold columns use the float converter; any other column gets the default.
		case 4: return FloatConverter.CONTEXT;
		case 6: return FloatConverter.CONTEXT;
		default: return null;
		}
	}

	@Override
	public EditorContext getEditorContextAt(int row, int col) {
		switch (col) {
		// Only the threshold columns get the float editor context; every other column uses the
		// default editor.
		case 4: return floatContext;
		case 6: return floatContext;
		default: return null;
		}
	}

	@Override
	public int getRowCount() {
		return model.size();
	}

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		// Header names come from the keys SensorsModel.th.0 through SensorsModel.th.8.
		return i18n.getString("SensorsModel.th." + col);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Read-only mode locks every cell, including the site.
		if (Context.isReadOnly()) return false;
		// Virtual sensors sites are fixed
		Sensor sensor = model.get(row);
		// The site column is editable only for non-virtual sensors, and columns 4 to 7 for every
		// sensor. For example, column 8 of a virtual sensor returns false, and column 3 is never
		// editable.
		if (col == 8) return !sensor.isVirtual();
		return col >= 4;
	}

	@Override
	public Object getValueAt(int row, int col) {
		Sensor sensor = model.get(row);
		switch (col) {
		case 0: return sensor.getId().getIddIndex();
		case 1: return sensor.getName();
		case 2: return sensor.getType();
		case 3: return sensor.getUnits();
		// A NaN threshold means it is unset and is shown blank.
		case 4: return Float.isNaN(sensor.getLowThreshold()) ? "" : sensor.getLowThreshold();
		case 5: return sensor.getLowThresholdName();
		case 6: return Float.isNaN(sensor.getHighThreshold()) ? "" : sensor.getHighThreshold();
		case 7: return sensor.getHighThresholdName();
		case 8: {
			// The site is stored as an ID and resolved to its name; an unknown site shows an empty
			// string.
			DeviceObject site = Context.getObject(sensor.getSiteID());
			return site != null ? site.getName() : "";
		}
		default: return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		Sensor sensor = model.get(row);
		switch (col) {
		// A null value from a cleared editor is stored as NaN, which getValueAt then shows blank.
		case 4: sensor.setLowThreshold(value == null ? Float.NaN : (float) value); break;
		case 5: sensor.setLowThresholdName((String) value); break;
		case 6: sensor.setHighThreshold(value == null ? Float.NaN : (float) value);	 break;
		case 7: sensor.setHighThresholdName((String) value); break;
		case 8:
			// Setting a new site for the sensor
			Context.getImageHelper().updateSensorSite(sensor, value.toString().trim());
			EventBus.publish(Topics.ANALYSIS_PREFS_CHANGED.name(), sensor);
			break;
		}
		// Update the device preferences and mark them dirty
		DreamPrefs prefs = Context.getDevicePrefs(sensor);
		prefs.setSensorPrefs(sensor.getPrefs());
		ClientPrefs.setGlobalVar("dirty.device.prefs", true);
		fireTableCellUpdated(row, col);
	}

	/**
	 * A linear search that returns the first row whose sensor ID equals oid, or -1 when no row
	 * matches.
	 */
	public int findRow(ID oid) {
		// Find the right row
		for (int row = 0; row < model.size(); row++) if (model.get(row).getId().equals(oid)) return row;
		return -1;
	}

	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		// Columns 4 and up use the editable style, the same range isCellEditable opens, except for
		// the site of a virtual sensor.
		return col > 3 ? styles.getEditableStyle() : styles.getDefaultStyle();
	}

	@Override
	public boolean isCellStyleOn() {
		return true;
	}

}

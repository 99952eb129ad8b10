/*
 * Lists every sensor of every weather station in a read-only three-column table, grouped by
 * station and ordered by each model's compareTo. reload flattens the stations into the sensor row
 * list and adds one cell span per station, so column 0 merges over that station's rows.
 * getValueAt, getStation, getStations and getSensor all index that same list, so rows match the
 * spans only until the next reload.
 */
package com.evreto.dream.imagemaker;

import com.google.common.collect.Lists;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.imagemaker.models.SensorModel;
import com.evreto.dream.imagemaker.models.WeatherStationModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ModelWeather extends BaseTableModel {
	// One row per sensor; the station cell spans all rows of its sensors.

	private List<SensorModel> model;
	
	public ModelWeather () {
		model = Lists.newArrayList();
		reload(false);
	}
	
	@Override
	public void reload(boolean makeDirty) {
		imageModel = Context.getImageEditor().getModel();
		// Rows and spans are both reset before rebuilding, so old spans cannot cover new rows.
		model.clear();
		
		removeAllCellSpans();
		int rowCounter = 0;
		
		// Stations are sorted in place, in the list the image model returns.
		List<WeatherStationModel> stations = imageModel.getWeatherStations();
		Collections.sort(stations, new Comparator<WeatherStationModel>() {
			@Override
			public int compare(WeatherStationModel m1, WeatherStationModel m2) {
				return m1.compareTo(m2);
			}
		});
		
		// rowCounter is the first row of the next station. Example: stations with 2, 0 and 3
		// sensors give spans starting at rows 0 and 2, with heights 2 and 3, and five rows in
		// total; the station with no sensors gets neither a row nor a span.
		for (WeatherStationModel site : stations) {
			int nofSensors = site.getSensors().size();
			
			if (nofSensors > 0) {
				addCellSpan(new CellSpan(rowCounter, 0, nofSensors, 1));
				List<SensorModel> sensors = site.getSensors();
				Collections.sort(sensors, new Comparator<SensorModel>() {
					@Override
					public int compare(SensorModel m1, SensorModel m2) {
						return m1.compareTo(m2);
					}
				});
				model.addAll(sensors);
				
				rowCounter += nofSensors;
			}
		}
		
		fireTableDataChanged();
		if (makeDirty)
			fireDirty();
	}
	
	@Override
	public CellStyle getCellStyleAt(int row, int col) {
		return defaultStyle;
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
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0: return "Station";
		case 1: return "Sensor type";
		case 2: return "Data source";
		default: return "";
		}
	}
	
	public Class<?> getCellClassAt(int row, int col) {
		// Only the sensor-type column declares a class, and its converter context renders it
		// through the SensorType values.
		return col == 1 ? Object[].class : null;
	}

	@Override
	public ConverterContext getConverterContextAt(int row, int col) {
		return col == 1 ? new ConverterContext("EnumConverter", SensorType.values()) : null;
	}

	public EditorContext getEditorContextAt(int row, int col) {
		return null;
	}

	@Override
	public Object getValueAt(int row, int col) {
		SensorModel sensor = model.get(row);
		WeatherStationModel station = sensor.getStation();
		
		switch (col) {
		case 0:
			return station.getDisplay();
		case 1:
			return sensor.getType();
		case 2:
			// Davis sensors show "built-in"; all other sensors show their moniker.
			return sensor.isDavis() ? "built-in" : sensor.getMoniker();
		default: return "";
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		
	}
	
	/**
	 * Returns null for a row outside the list instead of throwing.
	 */
	public WeatherStationModel getStation(int row) {
		if (row < 0 || row >= model.size())
			return null;
		
		SensorModel sensor = model.get(row);
		return sensor != null ? sensor.getStation() : null;
	}
	
	/**
	 * Collects the stations of the given rows once each, in first-seen order, using contains to
	 * skip duplicates; a null array yields an empty list.
	 */
	public List<WeatherStationModel> getStations(int[] rows) {
		List<WeatherStationModel> stations = Lists.newArrayList();
		
		if (rows == null)
			return stations;
		
		for (int i = 0; i < rows.length; ++i) {
			SensorModel sensor = model.get(rows[i]);
			if (!stations.contains(sensor.getStation()))
				stations.add(sensor.getStation());
		}
		return stations;
	}
	
	/**
	 * Does the same for all rows, which gives each station that has at least one sensor.
	 */
	public List<WeatherStationModel> getStations() {
		List<WeatherStationModel> stations = Lists.newArrayList();
		
		for (SensorModel sensor: model) {
			if (!stations.contains(sensor.getStation()))
				stations.add(sensor.getStation());
		}
		return stations;
	}
	
	public SensorModel getSensor(int row) {
		if (row < 0 || row >= model.size())
			return null;
		
		return model.get(row);
	}

}

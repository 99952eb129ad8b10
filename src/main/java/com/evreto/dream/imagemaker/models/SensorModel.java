/*
 * Holds one analog sensor: its type, IDD index, units, range, name, datasource moniker, optional
 * weather station and its wiring IO. It can be built empty, from a controller Sensor or from a
 * PesslSensorModel. Every change to type, index, wiring or station rewrites the display label of
 * the wiring IO. Sensors sort by IDD index, and IOModel.setSensor reads the wiring and index to
 * copy wiring onto other IOs.
 */
package com.evreto.dream.imagemaker.models;

import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.PesslHelper;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.PesslSensorModel;

public class SensorModel implements Comparable<SensorModel> {
	private SensorType type;
	private String moniker;
	private int iddIndex;
	private IOModel wiring;
	private WeatherStationModel station;
	private Units units;
	private String name;
	private float min;
	private float max;
	private boolean added;
	
	public SensorModel() {
		this.type = SensorType.UNKNOWN;
		this.moniker = "";
		this.units = Units.NONE;
		this.name = "";
		this.min = 0;
		this.max = 0;
		
		// Each constructor passes through this one, so a new sensor always starts with a wiring IO
		// for updateDisplay to label.
		wiring = new IOModel(ObjectType.SENSOR);
	}
	
	public SensorModel(Sensor sensor) {
		this();
		
		this.type = sensor.getType();
		this.iddIndex = sensor.getId().getIddIndex();
		setMoniker(sensor.getDatasourceMoniker());
		this.units = sensor.getUnits();
		this.min = sensor.getMinimum();
		this.max = sensor.getMaximum();
		this.name = sensor.getName();
	}
	
	public SensorModel(PesslSensorModel psm) {
		this();
		this.type = psm.getMappedType();
		this.units = PesslHelper.getSensorUnits(psm.getModel());
		this.moniker = psm.getMoniker();
		this.name = psm.getProperty("name");
		// Min and max come from the mapped type's default range, not from the source model.
		this.min = type.toDefaultRanges().getFirst();
		this.max = type.toDefaultRanges().getSecond();
	}
	
	public SensorType getType() {
		return type;
	}
	/**
	 * Resets min and max to the new type's default range, overwriting any custom values.
	 */
	public void setType(SensorType type) {
		this.type = type;
		this.min = type.toDefaultRanges().getFirst();
		this.max = type.toDefaultRanges().getSecond();
		updateDisplay();
	}
	public String getMoniker() {
		// A null moniker reads as an empty string.
		return (moniker != null ? moniker : ""); 
	}
	public void setMoniker(String moniker) {
		this.moniker = moniker;
	}
	/**
	 * Empty when there is no station or the station is Davis. Otherwise it joins the station type
	 * name, the station id and the moniker with dots.
	 */
	public String getDatasource() {
		if (station == null)
			return "";
		
		return (station.isDavis() ? "" : String.format("%s.%s.%s", station.getType().name(), station.getId(), moniker));
	}
	public boolean isDavis() {
		return (station != null ? station.isDavis() : false);
	}
	public boolean isECPH() {
		// Returns false when no card is wired.
		return (wiring != null && wiring.getCard() != null) ? (wiring.getCard().getType() == InterfaceType.ECPH) : false;
	}
	public boolean isWiredTo(CardModel card) {		
		// Compares by identity, so only the same card instance matches.
		return wiring != null ? wiring.getCard() == card : false;
	}
	
	public int getIddIndex() {
		return iddIndex;
	}
	public void setIddIndex(int index) {
		this.iddIndex = index;		
		updateDisplay();
	}

	public IOModel getWiring() {
		return wiring;
	}
	public void setWiring(IOModel wiring) {
		this.wiring = wiring;
		updateDisplay();
	}

	public boolean isAdded() {
		return added;
	}
	public void setAdded(boolean added) {
		this.added = added;
	}
	
	public WeatherStationModel getStation() {
		return station;
	}
	public void setStation(WeatherStationModel station) {
		this.station = station;
		updateDisplay();
	}
	
	/**
	 * Called after index, type, wiring or station changes. The station part is added only when a
	 * station is set.
	 */
	private void updateDisplay() {
		String stype = Context.getLocalizer().denum(type);
		wiring.display = String.format("Analog sensor %d %s", iddIndex, 
			(station != null) ? String.format(" (%s, %s)", station.getType(), stype) : "");
	}

	@Override
	public int compareTo(SensorModel o) {
		// Ascending by IDD index, so sorting puts index 1 before index 2.
		return this.iddIndex - o.iddIndex;
	}

	public Units getUnits() {
		return units;
	}

	public void setUnits(Units units) {
		this.units = units;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getMin() {
		return min;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}
}

package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.WaterMeterState;
import com.evreto.controllers.dream.types.WaterMeterType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

/**
 * A water meter, an input counting pulses of ratio (field 100) volume units each. Its type (field
 * 101) tells whether it measures a line (field 106), a water source or nothing in particular.
 */
public class WaterMeter extends DeviceObject implements IO, FlowMeter, Accumulatable, Loggable {

	public WaterMeter(ID id) {
		super(id);
		id.setSid("WM" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.WM_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("Water meter %d", getPosition() + 1));
	}
	
	public WaterMeterType getType() { return WaterMeterType.fromIDD(getIntValue(IDD.WM_TYPE)); }
	
	public void setType(WaterMeterType type) { setFieldValue(IDD.WM_TYPE, type.toIDD()); }
	
	/** @return the volume per pulse */
	public float getRatio() { return getFloatValue(IDD.WM_RATIO); }
	
	public void setRatio(float value) { setFieldValue(IDD.WM_RATIO, value); }
	
	@Override
	public float getCurrentFlow() { return getFloatValue(IDD.WM_FLOW); }
	
	/** A meter reads no less than no flow. */
	public float getMinFlow() { return 0; }
	
	public float getMaxFlow() { return getFloatValue(IDD.WM_MAX_FLOW); }
	
	public void setMaxFlow(float value) { setFieldValue(IDD.WM_MAX_FLOW, value); }
	
	@Override
	public float getAccumulation() { return getFloatValue(IDD.WM_ACCUMULATION); }
	
	@Override
	public void setAccumulation(float value) { setFieldValue(IDD.WM_ACCUMULATION, value); }
	
	@Override
	public void resetAccumulations(AccType type) {
		if (type == AccType.ALL || type == AccType.WATER_WM) setAccumulation(0);
	}
	
	/** @return the line of a line meter, or null */
	public Line getLine() {
		int index = getIntValue(IDD.WM_LINE);
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_LINE, index);
	}
	
	/** Ties the meter to a line (field 106, 0 for none). */
	public void setLine(Line line) {
		setFieldValue(IDD.WM_LINE, null == line ? 0 : line.getId().getIddIndex());
	}
	
	/** @return the line of a line meter or the source of a source meter, null for a free meter */
	@Override
	public DeviceObject getLocation() {
		if (null == device) return null;
		switch (getType()) {
		case LINE: return getLine();
		case SOURCE:
			for (WaterSource source : device.getImage().getIterable(WaterSource.class)) {
				if (source.getWaterMeter() == this) return source;
			}
			return null;
		default: return null;
		}
	}
	
	@Override
	public Collection<ID> getAssociatedLines() {
		DeviceObject location = getLocation();
		if (location instanceof Line) return java.util.Collections.singletonList(location.getId());
		return null == location ? super.getAssociatedLines() : location.getAssociatedLines();
	}
	
	public WaterMeterState getState() {
		ImageField field = fields.getField(IDD.WM_STATE);
		if (null == field) return WaterMeterState.NOT_CONNECTED;
		return WaterMeterState.fromIDD(field.getIntValue());
	}
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	@Override
	public void resetState() {
		ImageField field = fields.getField(IDD.WM_STATE);
		if (null != field) field.setValue(WaterMeterState.NOT_CONNECTED.toIDD());
	}
	
	@Override
	public DaqRate getDaqRate() { return DaqRate.fromIDD(getIntValue(IDD.WM_DAQ_RATE)); }
	
	@Override
	public void setDaqRate(DaqRate rate) { setFieldValue(IDD.WM_DAQ_RATE, rate.toIDD()); }
	
	@Override
	public int getUserDefinedId() { return getIntValue(IDD.WM_USER_DEFINED_ID); }
	
	@Override
	public void setUserDefinedId(int id) { setFieldValue(IDD.WM_USER_DEFINED_ID, id); }
	
	// IO: an input, possibly backed by an analog sensor (field 109)
	
	@Override public boolean isOutput() { return false; }
	@Override public boolean isModbus() { return false; }
	@Override public boolean isOpened() { return getState() == WaterMeterState.FLOW; }
	@Override public boolean isOpenedManually() { return false; }
	@Override public int getInterfaceNumber() { return getIntValue(IDD.WM_CARD); }
	@Override public int getRtuNumber() { return getIntValue(IDD.WM_RTU); }
	@Override public int getIoNumber() { return getIntValue(IDD.WM_OUT); }
	@Override public int getPlugNumber() { return getIntValue(IDD.WM_PLUG_NUM); }
	@Override public int getMbuNumber() { return 0; }
	@Override public void setInterfaceNumber(int number) { setFieldValue(IDD.WM_CARD, number); }
	@Override public void setRtuNumber(int number) { setFieldValue(IDD.WM_RTU, number); }
	@Override public void setIoNumber(int number) { setFieldValue(IDD.WM_OUT, number); }
	@Override public void setPlugNumber(int number) { setFieldValue(IDD.WM_PLUG_NUM, number); }
	@Override public void setMbuNumber(int number) { }
	@Override public boolean isAnalog() { return getAnalogSensorIndex() > 0; }
	@Override public int getAnalogSensorIndex() { return getIntValue(IDD.WM_SENSOR_ID); }
	
	@Override
	public Sensor getAnalogSensor() {
		if (!isAnalog() || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_ANALOG, getAnalogSensorIndex());
	}
	
	@Override
	public void setAnalogSensor(Sensor sensor) {
		setFieldValue(IDD.WM_SENSOR_ID, null == sensor ? 0 : sensor.getId().getIddIndex());
	}
	
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this)) return new JsonBag();
		return super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("plugin", getPlugNumber())
				.append("input", getIoNumber())
				.append("type", getType().toIDD())
				.append("ratio", getRatio())
				.append("maxFlow", getMaxFlow())
				.append("acc", getAccumulation());
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("waterMeters[%d]", getPosition());
	}
}

package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FertMeterState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

/** A fertilizer meter, an input measuring the flow of one fertilizer (field 102). */
public class FertMeter extends DeviceObject implements IO, FlowMeter {

	public FertMeter(ID id) {
		super(id);
		id.setSid("FM" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.FM_ALIAS); }
	
	@Override
	public void generateName() {
		setName(String.format("Fert meter %d", getPosition() + 1));
	}
	
	public Fertilizer getFertilizer() {
		int index = getIntValue(IDD.FM_FERT);
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_FERT, index);
	}
	
	/** Ties the meter to a fertilizer (field 102, 0 for none); the fertilizer keeps its side. */
	public void setFertilizer(Fertilizer fertilizer) {
		setFieldValue(IDD.FM_FERT, null == fertilizer ? 0 : fertilizer.getId().getIddIndex());
	}
	
	public boolean isCentral() {
		Fertilizer fertilizer = getFertilizer();
		return null != fertilizer && fertilizer.isCentral();
	}
	
	@Override
	public DeviceObject getLocation() {
		Fertilizer fertilizer = getFertilizer();
		return null == fertilizer ? null : fertilizer.getLocation();
	}
	
	@Override
	public Collection<ID> getAssociatedLines() {
		Fertilizer fertilizer = getFertilizer();
		return null == fertilizer ? super.getAssociatedLines() : fertilizer.getAssociatedLines();
	}
	
	@Override
	public float getCurrentFlow() { return getFloatValue(IDD.FM_FLOW); }
	
	public float getMinFlow() { return 0; }
	
	/** @return the most its fertilizer may inject */
	public float getMaxFlow() {
		Fertilizer fertilizer = getFertilizer();
		return null == fertilizer ? 0 : fertilizer.getMaxFlow();
	}
	
	public FertMeterState getState() {
		ImageField field = fields.getField(IDD.FM_STATE);
		if (null == field) return FertMeterState.NOT_CONNECTED;
		return FertMeterState.fromIDD(field.getIntValue());
	}
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	@Override
	public void resetState() {
		ImageField field = fields.getField(IDD.FM_STATE);
		if (null != field) field.setValue(FertMeterState.NOT_CONNECTED.toIDD());
	}
	
	@Override public boolean isOutput() { return false; }
	@Override public boolean isModbus() { return false; }
	@Override public boolean isOpened() { return getState() == FertMeterState.FLOW; }
	@Override public boolean isOpenedManually() { return false; }
	@Override public int getInterfaceNumber() { return getIntValue(IDD.FM_CARD); }
	@Override public int getRtuNumber() { return getIntValue(IDD.FM_RTU); }
	@Override public int getIoNumber() { return getIntValue(IDD.FM_INP); }
	@Override public int getPlugNumber() { return getIntValue(IDD.FM_PLUG_NUM); }
	@Override public int getMbuNumber() { return 0; }
	@Override public void setInterfaceNumber(int number) { setFieldValue(IDD.FM_CARD, number); }
	@Override public void setRtuNumber(int number) { setFieldValue(IDD.FM_RTU, number); }
	@Override public void setIoNumber(int number) { setFieldValue(IDD.FM_INP, number); }
	@Override public void setPlugNumber(int number) { setFieldValue(IDD.FM_PLUG_NUM, number); }
	@Override public void setMbuNumber(int number) { }
	@Override public boolean isAnalog() { return getAnalogSensorIndex() > 0; }
	@Override public int getAnalogSensorIndex() { return getIntValue(IDD.FM_SENSOR_ID); }
	
	@Override
	public Sensor getAnalogSensor() {
		if (!isAnalog() || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_ANALOG, getAnalogSensorIndex());
	}
	
	@Override
	public void setAnalogSensor(Sensor sensor) {
		setFieldValue(IDD.FM_SENSOR_ID, null == sensor ? 0 : sensor.getId().getIddIndex());
	}
	
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this)) return new JsonBag();
		return super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("plugin", getPlugNumber())
				.append("input", getIoNumber());
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("fertMeters[%d]", getPosition());
	}
}

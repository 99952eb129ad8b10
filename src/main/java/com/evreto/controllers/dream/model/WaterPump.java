package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.ContactType;
import com.evreto.controllers.dream.types.InputState;
import com.evreto.controllers.dream.types.WaterPumpState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.FlowMeter;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

/**
 * A pump of a water source, an output. Its source is kept in field 102 and its position in the
 * source in field 103; the contacts, pressure sensor and water meter that watch it are user
 * prefs ({@link PumpPrefs}).
 */
public class WaterPump extends DeviceObject implements IO {
	
	private PumpPrefs prefs;

	public WaterPump(ID id) {
		super(id);
		id.setSid("P" + id.getIddIndex());
		prefs = new PumpPrefs(id.getIddIndex());
	}
	
	public PumpPrefs getPrefs() { return prefs; }
	
	public void setPrefs(PumpPrefs prefs) { this.prefs = prefs; }
	
	@Override
	public ImageField getNameField() { return fields.getField(IDD.PUMP_ALIAS); }
	
	/** Pump 2 of source 1 is named "Source 1 pump 2". */
	@Override
	public void generateName() {
		WaterSource source = getWaterSource();
		if (null == source) return;
		setName(String.format("Source %d pump %d", source.getPosition() + 1, getPosition() + 1));
	}
	
	/** @return the zero-based position in the water source (field 103) */
	@Override
	public int getPosition() { return getIntValue(IDD.PUMP_POSITION_IN_SOURCE); }
	
	@Override
	public void setPosition(int position) { setFieldValue(IDD.PUMP_POSITION_IN_SOURCE, position); }
	
	@Override
	public DeviceObject getLocation() { return getWaterSource(); }
	
	public WaterSource getWaterSource() {
		int index = getIntValue(IDD.PUMP_SOURCE_INDEX);
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_SRC, index);
	}
	
	/** Places the pump in a source (field 102, 0 for none). */
	public void setWaterSource(WaterSource source) {
		setFieldValue(IDD.PUMP_SOURCE_INDEX, null == source ? 0 : source.getId().getIddIndex());
	}
	
	@Override
	public Collection<ID> getAssociatedLines() {
		WaterSource source = getWaterSource();
		return null == source ? super.getAssociatedLines() : source.getAssociatedLines();
	}
	
	public WaterPumpState getState() {
		ImageField field = fields.getField(IDD.PUMP_STATE);
		if (null == field) return WaterPumpState.NOT_CONNECTED;
		return WaterPumpState.fromIDD(field.getIntValue());
	}
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	@Override
	public void resetState() {
		ImageField field = fields.getField(IDD.PUMP_STATE);
		if (null != field) field.setValue(WaterPumpState.NOT_CONNECTED.toIDD());
	}
	
	@Override
	public boolean isOpened() { return getState().isOpened(); }
	
	@Override
	public boolean isOpenedManually() { return getState() == WaterPumpState.OPENED_MANUALLY; }
	
	// the objects watching the pump
	
	/** @return the contact of this type mapped to the pump, or null */
	public ID getContact(ContactType type) { return prefs.getContact(type); }
	
	public void setContactAlarm(ID id) { prefs.setContact(ContactType.ALARM, id); }
	public void setContactOnoff(ID id) { prefs.setContact(ContactType.ONOFF, id); }
	public void setContactOverload(ID id) { prefs.setContact(ContactType.OVERLOAD, id); }
	
	/** @return the state of the mapped contact of this type, NOT_CONNECTED when none is mapped */
	public GenericState getContactState(ContactType type) {
		DeviceObject contact = getObject(getContact(type));
		return null == contact ? InputState.NOT_CONNECTED : contact.getGenericState();
	}
	
	public ID getPressureSensor() { return prefs.getPressureSensor(); }
	public void setPressureSensor(ID id) { prefs.setPressureSensor(id); }
	
	/** @return the water meter (real or virtual) measuring the pump's flow, or null */
	public ID getWaterMeter() { return prefs.getWaterMeter(); }
	public void setWaterMeter(ID id) { prefs.setWaterMeter(id); }
	
	/** @return the current flow of the mapped water meter, 0 without one */
	public float getFlow() {
		DeviceObject meter = getObject(getWaterMeter());
		return meter instanceof FlowMeter ? ((FlowMeter) meter).getCurrentFlow() : 0;
	}
	
	/** @return the current value of the mapped pressure sensor, 0 without one */
	public float getPressure() {
		DeviceObject sensor = getObject(getPressureSensor());
		return sensor instanceof Measureable ? ((Measureable) sensor).getCurrentValue() : 0;
	}
	
	private DeviceObject getObject(ID id) {
		if (null == id || null == device) return null;
		return device.getImage().getObject(id);
	}
	
	// IO
	
	@Override public boolean isOutput() { return true; }
	@Override public boolean isAnalog() { return false; }
	@Override public boolean isModbus() { return false; }
	@Override public int getInterfaceNumber() { return getIntValue(IDD.PUMP_CARD); }
	@Override public int getRtuNumber() { return getIntValue(IDD.PUMP_RTU); }
	@Override public int getIoNumber() { return getIntValue(IDD.PUMP_OUT); }
	@Override public int getPlugNumber() { return getIntValue(IDD.PUMP_PLUG_NUM); }
	@Override public int getMbuNumber() { return 0; }
	@Override public void setInterfaceNumber(int number) { setFieldValue(IDD.PUMP_CARD, number); }
	@Override public void setRtuNumber(int number) { setFieldValue(IDD.PUMP_RTU, number); }
	@Override public void setIoNumber(int number) { setFieldValue(IDD.PUMP_OUT, number); }
	@Override public void setPlugNumber(int number) { setFieldValue(IDD.PUMP_PLUG_NUM, number); }
	@Override public void setMbuNumber(int number) { }
	@Override public int getAnalogSensorIndex() { return 0; }
	@Override public Sensor getAnalogSensor() { return null; }
	@Override public void setAnalogSensor(Sensor sensor) { }
	
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this)) return new JsonBag();
		return super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("plugin", getPlugNumber())
				.append("output", getIoNumber());
	}
	
	@Override
	public String getPath(Object... context) {
		WaterSource source = getWaterSource();
		return null == source ? null : String.format("%s.pumps[%d]", source.getPath(), getPosition());
	}
}

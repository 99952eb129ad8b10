/*
 * Models a pressure meter input attached to an irrigation line. Its card, RTU, plugin and input
 * numbers come from a linked analog Sensor when there is one and otherwise from its own image
 * fields. Its alarm level and its name alias are also stored in image fields. Setters for the
 * level, the name and the sensor pass the changed field to FieldNotifier, while the plain number
 * setters only write the field. The line reference supplies its location, its associated line and
 * its save path.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.InputState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.io.Serializable;
import java.util.Collection;

public class PressureMeter extends DeviceObject implements IO, Levelable, Serializable {
	private Sensor sensor;
	private Line line;
	
	public PressureMeter(ID id) {
		super(id);
	}
	
	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// The short id is fixed to "PM" regardless of field contents, once the fields are in
		// place.
		id.setSid("PM");
	}

	@Override
	public DeviceObject getLocation() {
		return line;
	}
	
	@Override
	public String getName() {
		ImageField field = getNameField();
		if( field == null ) return null;
		return field.getValue().toString();
	}
	
	@Override
	public void setName(String name) {
		ImageField field = fields.getField(IDD.PM_ALIAS);
		if( field != null ) {
			field.setValue(name);
			FieldNotifier.notify(field);
		}
	}
	
	@Override
	public void generateName() {
		setName(String.format("PM line %d", line != null ? line.getPosition()+1 : 0));
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.PM_ALIAS);
	}

	@Override
	public Collection<ID> getAssociatedLines() {
		// A new list is returned on every call, holding either nothing or exactly the one line id.
		if( line == null )
			return Lists.newArrayList();
		return Lists.<ID>newArrayList(line.getId());
	}
	
	@Override
	public float getLevel() {
		ImageField field = fields.getField(IDD.PM_LEVEL);
		return field != null ? field.getFloatValue() : 0;
	}

	@Override
	public void setLevel(float level) {
		ImageField field = fields.getField(IDD.PM_LEVEL);
		if( field != null ) {
			field.setFloatValue(level);
			FieldNotifier.notify(field);
		}
	}
	
	@Override
	public boolean isOutput() {
		return false;
	}
	
	@Override
	public int getInterfaceNumber() {
		// A linked sensor takes precedence over the stored card field, so setInterfaceNumber has
		// no visible effect while a sensor is set; the same holds for the RTU, plugin and input
		// numbers.
		if( sensor != null ) 
			return sensor.getInterfaceNumber();
		ImageField field = fields.getField(IDD.PM_CARD);
		if( field == null ) return 0;
		return field.getIntValue();
	}

	@Override
	public int getIoNumber() {
		if( sensor != null )
			return sensor.getIoNumber();
		ImageField field = fields.getField(IDD.PM_INPUT);
		if( field == null ) return 0;
		return field.getIntValue();
	}

	@Override
	public int getRtuNumber() {
		if( sensor != null )
			return sensor.getRtuNumber();
		ImageField field = fields.getField(IDD.PM_RTU);
		if( field == null ) return 0;
		return field.getIntValue();
	}

	@Override
	public int getPlugNumber() {
		if( sensor != null )
			return sensor.getPlugNumber();
		ImageField field = fields.getField(IDD.PM_PLUG_NUM);
		if( field == null ) return 0;
		return field.getIntValue();
	}
	
	@Override
	public int getMbuNumber() {
		// Always 0, and setMbuNumber ignores its argument, since the meter has no Modbus
		// numbering.
		return 0;
	}

	@Override
	public void setInterfaceNumber(int card) {
		ImageField field = fields.getField(IDD.PM_CARD);
		if( field != null )
			field.setValue(card);
	}
	
	@Override
	public void setIoNumber(int ioPin) {
		ImageField field = fields.getField(IDD.PM_INPUT);
		if( field != null ) 
			field.setValue(ioPin);
	}

	@Override
	public void setRtuNumber(int rtu) {
		ImageField field = fields.getField(IDD.PM_RTU);
		if( field != null ) 
			field.setValue(rtu);
	}

	@Override
	public void setPlugNumber(int plugin) {
		ImageField field = fields.getField(IDD.PM_PLUG_NUM);
		if( field != null ) 
			field.setValue(plugin);
	}
	
	@Override
	public void setMbuNumber(int mbu) {
		// nop
	}

	@Override
	public boolean isModbus() {
		return false;
	}
	
	@Override
	public boolean isOpened() {
		return getState().equals(InputState.CLOSED);
	}

	@Override
	public boolean isOpenedManually() {
		return false;
	}
	
	@Override
	public boolean isAnalog() {
		// Decided from the stored sensor index field, not from the sensor reference, so it
		// reflects what setAnalogSensor last wrote.
		return (getAnalogSensorIndex() > 0) ? true : false;
	}

	
	@Override
	public Sensor getAnalogSensor() {
		return sensor;
	}
	
	@Override
	public void setAnalogSensor(Sensor sensor) {
		this.sensor = sensor;
		ImageField field = fields.getField(IDD.PM_SENSOR_ID);
		if( field != null ) {
			// The sensor's IDD index is stored so that the link appears in the image; clearing the
			// sensor writes 0, which makes isAnalog false.
			field.setValue(sensor != null ? sensor.getId().getIddIndex() : 0);
			FieldNotifier.notify(field);
		}
	}
	
	@Override
	public int getAnalogSensorIndex() {
		ImageField field = fields.getField(IDD.PM_SENSOR_ID);
		return field != null ? field.getIntValue() : 0;
	}
	
	@Override
	public void resetState() {
		ImageField field = fields.getField(IDD.PM_STATE);
		if( field != null ) 
			field.setValue(InputState.NOT_CONNECTED.toIDD());
	}
	
	public InputState getState() {
		ImageField field = fields.getField(IDD.PM_STATE);
		if( field == null )
			return InputState.NOT_CONNECTED;
		return InputState.fromIDD(field.getIntValue());
	}
	
	@Override
	public GenericState getGenericState() {
		return getState();
	}
	
	public Line getLine() {
		return line;
	}
	
	public void setLine(Line line) {
		this.line = line;
	}
	
	@Override
	public JsonBag save(PassFilter filter) {
		JsonBag bag = super.save(filter)
							.append("state", getState().toIDD())
							.append("card", getInterfaceNumber())
							.append("rtu", getRtuNumber())
							.append("plugin", getPlugNumber())
							.append("input", getIoNumber())
							.append("alarmLevel", getLevel())
							.append("sensor", getAnalogSensorIndex());
		return bag;
	}
	
	@Override
	public String getPath(Object... priorites) {
		// Nested under the line's path, such as "<line path>.pressureMeter"; without a line there
		// is no path and null is returned.
		return line != null ? String.format("%s.pressureMeter", line.getPath()) : null;
	}
}

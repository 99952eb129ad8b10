/*
 * Models an analog value slot with a float value, min and max limits, units, type, DAQ rate and
 * hysteresis, all held in image fields. It can be addressed by card, RTU, plug and output, or over
 * Modbus with a local MBU number, a global device id, a value size and a conversion type. Setters
 * write only when the field exists. Type, units, limits, DAQ rate and conversion type are
 * announced to FieldNotifier; address numbers are not. Equality and hashing go by id. Thresholds
 * are not stored, so they read as 0 and cannot be set.
 */
package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.AnalogValueState;
import com.evreto.controllers.dream.types.AnalogValueType;
import com.evreto.controllers.dream.types.ModbusDataConversionType;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.Loggable;
import com.evreto.server.core.PassFilter;
import com.evreto.server.core.events.StateUpdateEvent;

import java.io.Serializable;
import java.util.Collection;

public class AnalogValueHolder extends DeviceObject implements IO, ModbusCapable, Measureable, Loggable, Serializable {

	public AnalogValueHolder(ID id) {
		super(id);
	}

	@Override
	public void setFields(final Collection<ImageField> fields) {
		super.setFields(fields);
		// After the base class stores the fields, IDD index 5 gives the sid "AV5".
		id.setSid("AV" + id.getIddIndex());
	}

	@Override
	public String getName() {
		ImageField field = getNameField();	
		if (field == null)
			return null;
		return field.getValue().toString();
	}

	@Override
	public void setName(final String name) {
		ImageField f = fields.getField(IDD.AVALUE_ALIAS);
		if (f != null) {
			f.setValue(name);
			FieldNotifier.notify(f);
		}
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.AVALUE_ALIAS);
	}

	@Override
	public void generateName() {
		setName(String.format("Analog value holder %d", this.getPosition() + 1));
	}

	@Override
	public boolean equals(final Object another) {
		// Two holders are equal when their ids are equal; null or any other type gives false.
		if (!(another instanceof AnalogValueHolder))
			return false;
		return ((AnalogValueHolder)another).getId().equals(getId());
	}

	@Override
	public int hashCode() {
		// Uses the same id as equals, so equal holders hash alike.
		return id.hashCode();
	}

	public AnalogValueType getType() {
		final ImageField field = fields.getField(IDD.AVALUE_TYPE);
		if (field == null)
			return AnalogValueType.UNKNOWN;
		// A missing type field reads as UNKNOWN.
		return AnalogValueType.fromIDD(field.getIntValue());
	}

	public void setType(final AnalogValueType type) {
		final ImageField field = fields.getField(IDD.AVALUE_TYPE);
		if (field != null) {
			field.setValue(type.toIDD());
			FieldNotifier.notify(field);
		}
	}

	@Override
	public float getCurrentValue() {
		ImageField f = fields.getField(IDD.AVALUE_VALUE);	
		if (f == null)
			return 0;
		return f.getFloatValue();
	}

	@Override
	public boolean setCurrentValue(final float value) {
		// The boolean result comes straight from the base class setFieldValue.
		return super.setFieldValue(IDD.AVALUE_VALUE, value);
	}

	@Override
	public Units getUnits() {
		final ImageField field = fields.getField(IDD.AVALUE_UNITS);	
		if (field == null)
			return Units.NONE;
		// Uses the analog-value mapping of Units, which save also uses when writing "units".
		return Units.fromAnalogValueUnitsIDD(field.getIntValue());
	}

	@Override
	public void setUnits(Units units) {
		final ImageField field = fields.getField(IDD.AVALUE_UNITS);	
		if (field != null) {
			field.setValue(units.toAnalogValueUnitsIDD());
			FieldNotifier.notify(field);
		}
	}

	@Override
	public float getLowThreshold() {
		// No threshold field exists for this type: both thresholds read as 0, and both setters
		// return false without storing anything.
		return 0;
	}

	@Override
	public boolean setLowThreshold(final float value) {
		return false;
	}

	@Override
	public float getHighThreshold() {
		return 0;
	}

	@Override
	public boolean setHighThreshold(final float value) {
		return false;
	}

	@Override
	public float getMinimum() {
		ImageField f = fields.getField(IDD.AVALUE_MIN);	
		if (f == null)
			return 0;
		return f.getFloatValue();
	}

	@Override
	public void setMinimum(float value) {
		final ImageField f = fields.getField(IDD.AVALUE_MIN);	
		if (f == null)
			return;
		// Limits are written with setFloatValue and then notified, while the address setters use
		// setValue and stay silent.
		f.setFloatValue(value);
		FieldNotifier.notify(f);
	}

	@Override
	public float getMaximum() {
		final ImageField f = fields.getField(IDD.AVALUE_MAX);	
		if (f == null)
			return 0;
		return f.getFloatValue();
	}

	@Override
	public void setMaximum(float value) {
		final ImageField f = fields.getField(IDD.AVALUE_MAX);	
		if (f == null)
			return;
		f.setFloatValue(value);
		FieldNotifier.notify(f);
	}

	public boolean hasThresholds() {
		// Both thresholds are fixed at 0 here, so this is always false.
		return getLowThreshold() != 0 || getHighThreshold() != 0;
	}

	@Override
	public boolean isOutput() {
		return true;
	}

	@Override
	public boolean isOpenedManually() {
		return false;
	}

	@Override
	public boolean isAnalog() {
		// Always analog, though no analog sensor is linked and its index is 0.
		return true;
	}

	@Override
	public Sensor getAnalogSensor() {
		return null;
	}

	@Override
	public void setAnalogSensor(final Sensor sensor) {
	}

	@Override
	public int getAnalogSensorIndex() {
		return 0;
	}

	@Override
	public int getInterfaceNumber() {
		ImageField field = fields.getField(IDD.AVALUE_CARD);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getIoNumber() {
		ImageField field = fields.getField(IDD.AVALUE_OUT);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getRtuNumber() {
		ImageField field = fields.getField(IDD.AVALUE_RTU);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getPlugNumber() {
		ImageField field = fields.getField(IDD.AVALUE_PLUG_NUM);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getMbuNumber() {
		ImageField field = fields.getField(IDD.AVALUE_MBU_NUM);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getGlobalMbuNumber() {
		// The global Modbus device id is kept in a separate field from the local MBU number read
		// by getMbuNumber.
		ImageField field = fields.getField(IDD.AVALUE_MODBUSDEV_ID);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public void setInterfaceNumber(int interfaceNumber) {
		ImageField field = fields.getField(IDD.AVALUE_CARD);	
		if (field != null) 
			field.setValue(interfaceNumber);
	}

	@Override
	public void setIoNumber(int ioNumber) {
		ImageField field = fields.getField(IDD.AVALUE_OUT);	
		if (field != null) 
			field.setValue(ioNumber);
	}

	@Override
	public void setRtuNumber(int rtuNumber) {
		ImageField field = fields.getField(IDD.AVALUE_RTU);	
		if (field != null) 
			field.setValue(rtuNumber);
	}

	@Override
	public void setPlugNumber(int plugNumber) {
		ImageField field = fields.getField(IDD.AVALUE_PLUG_NUM);	
		if (field != null) 
			field.setValue(plugNumber);
	}

	@Override
	public void setMbuNumber(int mbuNumber) {
		ImageField field = fields.getField(IDD.AVALUE_MBU_NUM);	
		if (field != null) 
			field.setValue(mbuNumber);
	}

	@Override
	public void setGlobalMbuNumber(int globalMbuIndex) {
		ImageField field = fields.getField(IDD.AVALUE_MODBUSDEV_ID);	
		if (field != null) 
			field.setValue(globalMbuIndex);
	}

	@Override
	public boolean isModbus() {
		// Modbus addressing is inferred from the MBU number; a missing field reads 0 and gives
		// false, while for example 2 gives true.
		return getMbuNumber() > 0;
	}

	@Override
	public boolean isOpened() {
		// The holder counts as opened only in the OFF state.
		return getState().equals(AnalogValueState.OFF);
	}

	@Override
	public void resetState() {
		ImageField f = fields.getField(IDD.AVALUE_STATE);
		if (f != null) 
			f.setValue(AnalogValueState.NOT_CONNECTED.toIDD());
	}

	public AnalogValueState getState() {
		ImageField field = fields.getField(IDD.AVALUE_STATE);	
		// A missing state field reads as NOT_CONNECTED, the same value resetState writes.
		if (field == null)
			return AnalogValueState.NOT_CONNECTED;
		return AnalogValueState.fromIDD(field.getIntValue());
	}

	@Override
	public GenericState getGenericState() {
		return getState();
	}

	@Override
	public DaqRate getDaqRate() {
		ImageField field = fields.getField(IDD.AVALUE_DAQ_RATE);	
		if (field == null)
			return DaqRate.NONE;
		// A missing rate field reads as NONE.
		return DaqRate.fromIDD(field.getIntValue());
	}

	@Override
	public void setDaqRate(DaqRate rate) {
		ImageField field = fields.getField(IDD.AVALUE_DAQ_RATE);	
		if (field != null) {
			field.setValue(rate.toIDD());
			FieldNotifier.notify(field);
		}
	}

	public float getHysteresis() {
		// Hysteresis can only be read here and is exported by save; a missing field gives 0.
		ImageField f = fields.getField(IDD.AVALUE_HYST);	
		if (f == null)
			return 0;
		return f.getFloatValue();
	}

	@Override
	public JsonBag save(PassFilter f) {
		// A non-null filter that rejects this object gets an empty bag. A null filter skips the
		// check.
		if (f != null && !f.auth(this))
			return new JsonBag();

		JsonBag bag = super.save(f)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("plugin", getPlugNumber())
				.append("mbu", getMbuNumber())
				.append("output", getIoNumber())
				.append("type", getType().toIDD())
				.append("units", getUnits().toAnalogValueUnitsIDD())
				.append("value", getCurrentValue())
				.append("minLimit", getMinimum())
				.append("maxLimit", getMaximum())
				.append("hysteresis", getHysteresis())
				;
		return bag;
	}

	@Override
	public boolean setUserValueAt(int index, int writeLow, final String value) {
		try {
			// Every index goes to the base implementation. Any Throwable it raises is replaced by
			// an IllegalArgumentException with no message or cause.
			switch(index) {
			}
			return super.setUserValueAt(index, writeLow, value);
		}
		catch(Throwable t) { 
			throw new IllegalArgumentException(); 
		}
	}

	@Override
	public String getPath(Object... params) {
		return String.format("avalues[%d]", getPosition());
	}

	@Override
	public void postProcessUpdate(StateUpdateEvent update) throws DreamException {
	}

	@Override
	public long getValueSize() {
		// Reads the Modbus value size through the base class getIntValue helper.
		return this.getIntValue(IDD.AVALUE_VALUE_SIZE);
	}

	@Override
	public void setValueSize(final long size) {
		this.setFieldValue(IDD.AVALUE_VALUE_SIZE, size);
	}

	@Override
	public ModbusDataConversionType getConversionType() {
		ImageField field = fields.getField(IDD.AVALUE_CONVERSION_TYPE);
		if (field == null)
			return ModbusDataConversionType.UNSIGNED;
		// A missing conversion field reads as UNSIGNED.
		return ModbusDataConversionType.fromIDD(field.getIntValue());
	}

	@Override
	public void setConversionType(ModbusDataConversionType ctype) {
		ImageField field = fields.getField(IDD.AVALUE_CONVERSION_TYPE);
		if (field != null) {
			field.setValue(ctype.toIDD());
			FieldNotifier.notify(field);
		}
	}

}

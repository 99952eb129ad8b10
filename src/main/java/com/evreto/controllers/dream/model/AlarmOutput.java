/*
 * Models an alarm output with a hardware address, an alarm mode, a state, and a set of alarm
 * causes. Each cause is a separate flag field, found through AlarmCause.toFieldIndex. reset clears
 * every flag and setCauses rebuilds the set on top of that. Each call sends its changed fields to
 * FieldNotifier in one batch. Missing fields are skipped on write, and on read they give defaults:
 * CONTINUOUS mode, CLOSED state, 0 for address numbers.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.AlarmCause;
import com.evreto.controllers.dream.types.AlarmMode;
import com.evreto.controllers.dream.types.AlarmState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class AlarmOutput extends DeviceObject implements IO, Serializable {

	public AlarmOutput(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// After the base class stores the fields, IDD index 2 gives the sid "ALM2".
		id.setSid("ALM" + id.getIddIndex());
	}

	@Override
	public String getName() {
		ImageField f = getNameField();
		if (f == null)
			return null;
		return f.getValue().toString();
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.AOUT_ALIAS);
	}

	@Override
	public void setName(String name) {
		final ImageField f = getNameField();

		if (f != null) {
			f.setValue(name);
			FieldNotifier.notify(f);
		}
	}

	@Override
	public void generateName() {
		// Position is zero-based, so the output at position 0 becomes "Alarm output 1".
		setName(String.format("Alarm output %d", this.getPosition() + 1));
	}

	public void reset() {
		List<ImageField> fieldsToNotify = Lists.newArrayList();
		// Clears the flag of every cause whose field exists, then notifies only those fields
		// together.
		for (AlarmCause cause : AlarmCause.values()) {
			ImageField f = fields.getField(cause.toFieldIndex());
			if (f != null) {
				f.setValue(0L);
				fieldsToNotify.add(f);
			}
		}
		FieldNotifier.notify(fieldsToNotify);
	}

	public List<AlarmCause> getCauses() {
		List<AlarmCause> res = Lists.newArrayList();
		for (AlarmCause cause : AlarmCause.values()) {
			ImageField f = fields.getField(cause.toFieldIndex());
			// A cause counts as set when its flag field exists and holds a value above 0.
			if (f != null && f.getIntValue() > 0) {
				res.add(cause);
			}
		}
		return res;
	}

	public void setCauses(List<AlarmCause> causes) {
		// Clearing first makes the result replace rather than add to the old set. For example,
		// with A and B set, setCauses([B]) leaves only B. This sends two notifications: the
		// clearing batch, then the batch of new flags.
		reset();
		List<ImageField> fieldsToNotify = Lists.newArrayList();
		for (AlarmCause cause : causes) {
			ImageField f = fields.getField(cause.toFieldIndex());
			if (f != null) {
				f.setValue(1L);
				fieldsToNotify.add(f);
			}
		}
		FieldNotifier.notify(fieldsToNotify);
	}

	public AlarmMode getMode() {
		ImageField f = fields.getField(IDD.AOUT_MODE);
		// A missing mode field reads as CONTINUOUS.
		if (f == null)
			return AlarmMode.CONTINUOUS;
		return AlarmMode.fromIDD(f.getIntValue());
	}

	public void setMode(AlarmMode mode) {
		ImageField f = fields.getField(IDD.AOUT_MODE);
		if (f == null)
			return;
		// Unlike the address setters, a mode change is announced to FieldNotifier.
		f.setValue(mode.toIDD());
		FieldNotifier.notify(f);
	}

	@Override
	public boolean isOutput() {
		return true;
	}

	@Override
	public int getInterfaceNumber() {
		ImageField field = fields.getField(IDD.AOUT_CARD);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getIoNumber() {
		ImageField field = fields.getField(IDD.AOUT_OUT);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getRtuNumber() {
		ImageField field = fields.getField(IDD.AOUT_RTU);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getPlugNumber() {
		ImageField field = fields.getField(IDD.AOUT_PLUG_NUM);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getMbuNumber() {
		return 0;
	}

	@Override
	public void setInterfaceNumber(int interfaceNumber) {
		ImageField field = fields.getField(IDD.AOUT_CARD);	
		// Address writes are not passed to FieldNotifier.
		if (field != null) 
			field.setValue(interfaceNumber);
	}

	@Override
	public void setIoNumber(int ioNumber) {
		ImageField field = fields.getField(IDD.AOUT_OUT);	
		if (field != null) 
			field.setValue(ioNumber);
	}

	@Override
	public void setRtuNumber(int rtuNumber) {
		ImageField field = fields.getField(IDD.AOUT_RTU);	
		if (field != null) 
			field.setValue(rtuNumber);
	}

	@Override
	public void setPlugNumber(int plugNumber) {
		ImageField field = fields.getField(IDD.AOUT_PLUG_NUM);	
		if (field != null) 
			field.setValue(plugNumber);
	}

	@Override
	public void setMbuNumber(int mbuNumber) {
	}

	public AlarmState getState() {
		ImageField field = fields.getField(IDD.AOUT_STATE);	
		// A missing state field reads as CLOSED, while resetState writes NOT_CONNECTED.
		if (field == null)
			return AlarmState.CLOSED; // default
		return AlarmState.fromIDD(field.getIntValue());
	}

	@Override
	public boolean isModbus() {
		return false;
	}

	@Override
	public boolean isOpened() {
		// Which states count as open is decided by AlarmState itself.
		return getState().isOpened();
	}

	@Override
	public boolean isOpenedManually() {
		return getState().equals(AlarmState.OPENED_MANUALLY);
	}

	@Override
	public boolean isAnalog() {
		// getAnalogSensorIndex is fixed at 0, so this is always false.
		return getAnalogSensorIndex() > 0;
	}

	@Override
	public Sensor getAnalogSensor() {
		return null;
	}

	@Override
	public void setAnalogSensor(Sensor sensor) {
	}

	@Override
	public int getAnalogSensorIndex() {
		return 0;
	}

	@Override
	public void resetState() {
		ImageField f = fields.getField(IDD.AOUT_STATE);
		if (f != null) 
			f.setValue(AlarmState.NOT_CONNECTED.toIDD());
	}

	@Override
	public GenericState getGenericState() {
		return getState();
	}

	@Override
	public String getPath(Object... params) {
		// The path uses the zero-based position, for example "aouts[0]".
		return String.format("aouts[%d]", getPosition());
	}

}

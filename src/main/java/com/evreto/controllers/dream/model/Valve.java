package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.controllers.dream.types.ValveSpecialty;
import com.evreto.controllers.dream.types.ValveState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;
import java.util.Collections;

/**
 * An irrigation valve, an output on a line (field 112) at a zero-based position (field 116). It
 * accumulates water (106, 107) and, per injector, central and local fertilizer (108, 109) within
 * per-injector limits (110, 111); the previous run's accumulations are kept apart (117 to 120).
 */
public class Valve extends DeviceObject implements IO, Accumulatable {

	public Valve(ID id) {
		super(id);
		id.setSid("V" + id.getIddIndex());
	}
	
	@Override
	public ImageField getNameField() { return fields.getField(113); }
	
	/** Valve 3 of line 2 is named "Valve 2.3". */
	@Override
	public void generateName() {
		setName(String.format("Valve %d.%d", getLineIndex(), getPosition() + 1));
	}
	
	@Override
	public int getPosition() { return getIntValue(116); }
	
	@Override
	public void setPosition(int position) { setFieldValue(116, position); }
	
	/** @return the IDD index of the valve's line, 0 for none */
	public int getLineIndex() { return getIntValue(112); }
	
	public Line getLine() {
		int index = getLineIndex();
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_LINE, index);
	}
	
	public void setLine(Line line) { setFieldValue(112, null == line ? 0 : line.getId().getIddIndex()); }
	
	@Override
	public DeviceObject getLocation() { return getLine(); }
	
	@Override
	public Collection<ID> getAssociatedLines() {
		Line line = getLine();
		return null == line ? super.getAssociatedLines() : Collections.singletonList(line.getId());
	}
	
	public ValveState getState() {
		ImageField field = fields.getField(114);
		if (null == field) return ValveState.NOT_CONNECTED;
		return ValveState.fromIDD(field.getIntValue());
	}
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	@Override
	public void resetState() {
		ImageField field = fields.getField(114);
		if (null != field) field.setValue(ValveState.NOT_CONNECTED.toIDD());
	}
	
	@Override
	public boolean isOpened() { return getState().isOpened(); }
	
	@Override
	public boolean isOpenedManually() { return getState() == ValveState.OPENED_MANUALLY; }
	
	// settings
	
	public ValveDosageMode getDosageMode() { return ValveDosageMode.fromIDD(getIntValue(103)); }
	public void setDosageMode(ValveDosageMode mode) { setFieldValue(103, mode.toIDD()); }
	public ValveSpecialty getSpecialty() { return ValveSpecialty.fromIDD(getIntValue(122)); }
	public void setSpecialty(ValveSpecialty specialty) { setFieldValue(122, specialty.toIDD()); }
	public float getNominalFlow() { return getFloatValue(115); }
	public void setNominalFlow(float value) { setFieldValue(115, value); }
	public float getMinimumFlow() { return getFloatValue(100); }
	public void setMinimumFlow(float value) { setFieldValue(100, value); }
	public float getMaximumFlow() { return getFloatValue(101); }
	public void setMaximumFlow(float value) { setFieldValue(101, value); }
	public long getFillDelay() { return getIntValue(102); }
	public void setFillDelay(long value) { setFieldValue(102, value); }
	public float getArea() { return getFloatValue(104); }
	public void setArea(float value) { setFieldValue(104, value); }
	public float getFactor() { return getFloatValue(105); }
	public void setFactor(float value) { setFieldValue(105, value); }
	
	/** @return the most a valve may be set to: its line meter's maximum, if the meter has one */
	public float getMaximumFlowUpperLimit() {
		Line line = getLine();
		WaterMeter meter = null == line ? null : line.getWaterMeter();
		return null == meter || meter.getMaxFlow() <= 0 ? Float.MAX_VALUE : meter.getMaxFlow();
	}
	
	/** @return the IDD index of the contact that confirms the valve's flow, 0 for none */
	public int getControlContactIndex() { return getIntValue(121); }
	public void setControlContactIndex(int index) { setFieldValue(121, index); }
	
	public void setControlContact(Contact contact) {
		setControlContactIndex(null == contact ? 0 : contact.getId().getIddIndex());
	}
	
	/** @return the limit of an injector of the line's central or local fertilizer site */
	public float getFertLimit(int injector, boolean central) { return getFloatAt(central ? 110 : 111, injector); }
	public void setFertLimit(int injector, boolean central, float value) { setFloatAt(central ? 110 : 111, injector, value); }
	
	// accumulations
	
	@Override
	public float getAccumulation() { return getFloatValue(106); }
	@Override
	public void setAccumulation(float value) { setFieldValue(106, value); }
	/** @return the time (seconds) the valve has watered */
	public long getAccumulationTime() { return getIntValue(107); }
	public void setAccumulationTime(long value) { setFieldValue(107, value); }
	public float getLastAccumulation() { return getFloatValue(117); }
	public void setLastAccumulation(float value) { setFieldValue(117, value); }
	public long getLastAccumulationTime() { return getIntValue(118); }
	public void setLastAccumulationTime(long value) { setFieldValue(118, value); }
	public float getFertAccumulation(int injector, boolean central) { return getFloatAt(central ? 108 : 109, injector); }
	public void setFertAccumulation(int injector, boolean central, float value) { setFloatAt(central ? 108 : 109, injector, value); }
	public float getLastFertAccumulation(int injector, boolean central) { return getFloatAt(central ? 119 : 120, injector); }
	public void setLastFertAccumulation(int injector, boolean central, float value) { setFloatAt(central ? 119 : 120, injector, value); }
	
	/** @return the units of a field: flows in water flow units, accumulations in the device's units */
	public Units getUnits(int index) {
		if (null == device) return Units.NONE;
		switch (index) {
		case 100: case 101: case 115: return ((Dream) device).getFlowUnits(true);
		case 106: case 117: return getAccumulationUnits();
		default: return Units.NONE;
		}
	}
	
	/** @return the device's units of water accumulations */
	public Units getAccumulationUnits() {
		return null == device ? Units.M3 : device.getUnits(IDD.DREAM_WATER_ACC_UNITS);
	}
	
	/** ALL and WATER_VALVE clear water and time; ALL and FERT_VALVE clear every injector's fertilizer. */
	@Override
	public void resetAccumulations(AccType type) {
		if (type == AccType.ALL || type == AccType.WATER_VALVE) {
			setAccumulation(0);
			setAccumulationTime(0);
		}
		if (type == AccType.ALL || type == AccType.FERT_VALVE) {
			for (int index : new int[] { 108, 109 }) {
				ImageField field = fields.getField(index);
				if (null == field) continue;
				for (int i = 0; i < field.getLength(); i++) field.setValueAt(i, 0L);
				FieldNotifier.notify(field);
			}
		}
	}
	
	// IO
	
	@Override public boolean isOutput() { return true; }
	@Override public boolean isAnalog() { return false; }
	@Override public boolean isModbus() { return false; }
	@Override public int getInterfaceNumber() { return getIntValue(201); }
	@Override public int getRtuNumber() { return getIntValue(202); }
	@Override public int getIoNumber() { return getIntValue(203); }
	@Override public int getPlugNumber() { return getIntValue(205); }
	@Override public int getMbuNumber() { return 0; }
	@Override public void setInterfaceNumber(int number) { setFieldValue(201, number); }
	@Override public void setRtuNumber(int number) { setFieldValue(202, number); }
	@Override public void setIoNumber(int number) { setFieldValue(203, number); }
	@Override public void setPlugNumber(int number) { setFieldValue(205, number); }
	@Override public void setMbuNumber(int number) { }
	@Override public int getAnalogSensorIndex() { return 0; }
	@Override public Sensor getAnalogSensor() { return null; }
	@Override public void setAnalogSensor(Sensor sensor) { }
	
	@Override
	public int getUserDefinedId() { return getIntValue(124); }
	
	@Override
	public void setUserDefinedId(int id) { setFieldValue(124, id); }
	
	@Override
	public JsonBag save(PassFilter filter) {
		if (null != filter && !filter.auth(this)) return new JsonBag();
		return super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("plugin", getPlugNumber())
				.append("output", getIoNumber())
				.append("line", getLineIndex())
				.append("nominalFlow", getNominalFlow())
				.append("area", getArea())
				.append("acc", getAccumulation());
	}
	
	@Override
	public String getPath(Object... context) {
		Line line = getLine();
		return null == line ? null : String.format("%s.valves[%d]", line.getPath(), getPosition());
	}
	
	private float getFloatAt(int index, int pos) {
		ImageField field = fields.getField(index);
		if (null == field || pos < 0 || pos >= field.getLength()) return 0;
		return Float.parseFloat(field.getUserValueAt(pos).toString());
	}
	
	private void setFloatAt(int index, int pos, float value) {
		ImageField field = fields.getField(index);
		if (null == field || pos < 0 || pos >= field.getLength()) return;
		field.setUserValueAt(pos, Float.toString(value));
		FieldNotifier.notify(field);
	}
}

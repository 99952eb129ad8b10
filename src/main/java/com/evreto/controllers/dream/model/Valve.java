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
	public ImageField getNameField() { return fields.getField(IDD.VALVE_ALIAS); }
	
	/** Valve 3 of line 2 is named "Valve 2.3". */
	@Override
	public void generateName() {
		setName(String.format("Valve %d.%d", getLineIndex(), getPosition() + 1));
	}
	
	@Override
	public int getPosition() { return getIntValue(IDD.VALVE_POSITION_IN_LINE); }
	
	@Override
	public void setPosition(int position) { setFieldValue(IDD.VALVE_POSITION_IN_LINE, position); }
	
	/** @return the IDD index of the valve's line, 0 for none */
	public int getLineIndex() { return getIntValue(IDD.VALVE_LINE); }
	
	public Line getLine() {
		int index = getLineIndex();
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(IDD.CONTAINER_LINE, index);
	}
	
	public void setLine(Line line) { setFieldValue(IDD.VALVE_LINE, null == line ? 0 : line.getId().getIddIndex()); }
	
	@Override
	public DeviceObject getLocation() { return getLine(); }
	
	@Override
	public Collection<ID> getAssociatedLines() {
		Line line = getLine();
		return null == line ? super.getAssociatedLines() : Collections.singletonList(line.getId());
	}
	
	public ValveState getState() {
		ImageField field = fields.getField(IDD.VALVE_STATE);
		if (null == field) return ValveState.NOT_CONNECTED;
		return ValveState.fromIDD(field.getIntValue());
	}
	
	@Override
	public GenericState getGenericState() { return getState(); }
	
	@Override
	public void resetState() {
		ImageField field = fields.getField(IDD.VALVE_STATE);
		if (null != field) field.setValue(ValveState.NOT_CONNECTED.toIDD());
	}
	
	@Override
	public boolean isOpened() { return getState().isOpened(); }
	
	@Override
	public boolean isOpenedManually() { return getState() == ValveState.OPENED_MANUALLY; }
	
	// settings
	
	public ValveDosageMode getDosageMode() { return ValveDosageMode.fromIDD(getIntValue(IDD.VALVE_DOSAGE_METHOD)); }
	public void setDosageMode(ValveDosageMode mode) { setFieldValue(IDD.VALVE_DOSAGE_METHOD, mode.toIDD()); }
	public ValveSpecialty getSpecialty() { return ValveSpecialty.fromIDD(getIntValue(IDD.VALVE_SPECIAL_FUNC)); }
	public void setSpecialty(ValveSpecialty specialty) { setFieldValue(IDD.VALVE_SPECIAL_FUNC, specialty.toIDD()); }
	public float getNominalFlow() { return getFloatValue(IDD.VALVE_NOMINAL_FLOW); }
	public void setNominalFlow(float value) { setFieldValue(IDD.VALVE_NOMINAL_FLOW, value); }
	public float getMinimumFlow() { return getFloatValue(IDD.VALVE_MIN_FLOW); }
	public void setMinimumFlow(float value) { setFieldValue(IDD.VALVE_MIN_FLOW, value); }
	public float getMaximumFlow() { return getFloatValue(IDD.VALVE_MAX_FLOW); }
	public void setMaximumFlow(float value) { setFieldValue(IDD.VALVE_MAX_FLOW, value); }
	public long getFillDelay() { return getIntValue(IDD.VALVE_FILL_DELAY); }
	public void setFillDelay(long value) { setFieldValue(IDD.VALVE_FILL_DELAY, value); }
	public float getArea() { return getFloatValue(IDD.VALVE_AREA); }
	public void setArea(float value) { setFieldValue(IDD.VALVE_AREA, value); }
	public float getFactor() { return getFloatValue(IDD.VALVE_FACTOR); }
	public void setFactor(float value) { setFieldValue(IDD.VALVE_FACTOR, value); }
	
	/** @return the most a valve may be set to: its line meter's maximum, if the meter has one */
	public float getMaximumFlowUpperLimit() {
		Line line = getLine();
		WaterMeter meter = null == line ? null : line.getWaterMeter();
		return null == meter || meter.getMaxFlow() <= 0 ? Float.MAX_VALUE : meter.getMaxFlow();
	}
	
	/** @return the IDD index of the contact that confirms the valve's flow, 0 for none */
	public int getControlContactIndex() { return getIntValue(IDD.VALVE_CONTROL_CONTACT); }
	public void setControlContactIndex(int index) { setFieldValue(IDD.VALVE_CONTROL_CONTACT, index); }
	
	public void setControlContact(Contact contact) {
		setControlContactIndex(null == contact ? 0 : contact.getId().getIddIndex());
	}
	
	/** @return the limit of an injector of the line's central or local fertilizer site */
	public float getFertLimit(int injector, boolean central) { return getFloatAt(central ? IDD.VALVE_CENTRAL_FERT_LIMITS : IDD.VALVE_LOCAL_FERT_LIMITS, injector); }
	public void setFertLimit(int injector, boolean central, float value) { setFloatAt(central ? IDD.VALVE_CENTRAL_FERT_LIMITS : IDD.VALVE_LOCAL_FERT_LIMITS, injector, value); }
	
	// accumulations
	
	@Override
	public float getAccumulation() { return getFloatValue(IDD.VALVE_ACCUMULATION); }
	@Override
	public void setAccumulation(float value) { setFieldValue(IDD.VALVE_ACCUMULATION, value); }
	/** @return the time (seconds) the valve has watered */
	public long getAccumulationTime() { return getIntValue(IDD.VALVE_ACCUMULATION_TIME); }
	public void setAccumulationTime(long value) { setFieldValue(IDD.VALVE_ACCUMULATION_TIME, value); }
	public float getLastAccumulation() { return getFloatValue(IDD.VALVE_LAST_ACCUMULATION); }
	public void setLastAccumulation(float value) { setFieldValue(IDD.VALVE_LAST_ACCUMULATION, value); }
	public long getLastAccumulationTime() { return getIntValue(IDD.VALVE_LAST_ACCUMULATION_TIME); }
	public void setLastAccumulationTime(long value) { setFieldValue(IDD.VALVE_LAST_ACCUMULATION_TIME, value); }
	public float getFertAccumulation(int injector, boolean central) { return getFloatAt(central ? IDD.VALVE_CENTRAL_FERT_ACC : IDD.VALVE_LOCAL_FERT_ACC, injector); }
	public void setFertAccumulation(int injector, boolean central, float value) { setFloatAt(central ? IDD.VALVE_CENTRAL_FERT_ACC : IDD.VALVE_LOCAL_FERT_ACC, injector, value); }
	public float getLastFertAccumulation(int injector, boolean central) { return getFloatAt(central ? IDD.VALVE_LAST_CF_ACCUMULATION : IDD.VALVE_LAST_LF_ACCUMULATION, injector); }
	public void setLastFertAccumulation(int injector, boolean central, float value) { setFloatAt(central ? IDD.VALVE_LAST_CF_ACCUMULATION : IDD.VALVE_LAST_LF_ACCUMULATION, injector, value); }
	
	/** @return the units of a field: flows in water flow units, accumulations in the device's units */
	public Units getUnits(int index) {
		if (null == device) return Units.NONE;
		switch (index) {
		case IDD.VALVE_MIN_FLOW: case IDD.VALVE_MAX_FLOW: case IDD.VALVE_NOMINAL_FLOW: return ((Dream) device).getFlowUnits(true);
		case IDD.VALVE_ACCUMULATION: case IDD.VALVE_LAST_ACCUMULATION: return getAccumulationUnits();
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
			for (int index : new int[] { IDD.VALVE_CENTRAL_FERT_ACC, IDD.VALVE_LOCAL_FERT_ACC }) {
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
	@Override public int getInterfaceNumber() { return getIntValue(IDD.VALVE_CARD); }
	@Override public int getRtuNumber() { return getIntValue(IDD.VALVE_RTU); }
	@Override public int getIoNumber() { return getIntValue(IDD.VALVE_OUT); }
	@Override public int getPlugNumber() { return getIntValue(IDD.VALVE_PLUG_NUM); }
	@Override public int getMbuNumber() { return 0; }
	@Override public void setInterfaceNumber(int number) { setFieldValue(IDD.VALVE_CARD, number); }
	@Override public void setRtuNumber(int number) { setFieldValue(IDD.VALVE_RTU, number); }
	@Override public void setIoNumber(int number) { setFieldValue(IDD.VALVE_OUT, number); }
	@Override public void setPlugNumber(int number) { setFieldValue(IDD.VALVE_PLUG_NUM, number); }
	@Override public void setMbuNumber(int number) { }
	@Override public int getAnalogSensorIndex() { return 0; }
	@Override public Sensor getAnalogSensor() { return null; }
	@Override public void setAnalogSensor(Sensor sensor) { }
	
	@Override
	public int getUserDefinedId() { return getIntValue(IDD.VALVE_USER_DEFINED_ID); }
	
	@Override
	public void setUserDefinedId(int id) { setFieldValue(IDD.VALVE_USER_DEFINED_ID, id); }
	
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

/*
 * Models a main valve whose settings and live state sit in image fields looked up by IDD key. Each
 * getter falls back to a default when its field is absent: null, 0, NO_DELAY or NOT_CONNECTED. The
 * card, RTU, plug and output accessors implement IO, so generic code can find which physical
 * output drives the valve. Lines attached through setLine are kept in a sorted set and exposed
 * either as IDs or as IDD index numbers. save authorizes against the filter, then adds wiring,
 * modes and delays to the base object's data.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.MainValveMode;
import com.evreto.controllers.dream.types.MainValveState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Class encapsulating a MainValve object */
public class MainValve extends DeviceObject implements IO {
	/**
	 * Sets.newTreeSet needs Line to be Comparable. Lines are kept in their natural order, and
	 * lines that compare equal are stored once, so both line accessors return them in that order.
	 */
	private Set<Line> lines = Sets.newTreeSet();
	
	public MainValve(ID id) {
		super(id);
		// The sid comes from the IDD index, so index 3 gives "MV3".
		id.setSid("MV" + id.getIddIndex());
	}
	
	/**
	 * Position is zero-based against the one-based IDD index, so index 1 gives position 0.
	 */
	@Override 
	public int getPosition() { return id.getIddIndex() - 1; }
	
	@Override 
	public String getName() { 
		ImageField field = getNameField();
		// A missing alias field yields a null name, not an empty string.
		if (null == field) return null;
		return field.getValue().toString();
	}
	
	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.MV_ALIAS);
	}
	
	@Override
	public void setName(String value) { 
		ImageField field = fields.getField(IDD.MV_ALIAS);
		// With no alias field the call silently does nothing and no notification is sent.
		if (null == field) return;
		field.setValue(value);
		FieldNotifier.notify(field);
	}
	
	@Override
	public void generateName() {
		// Adding 1 restores the IDD index, so position 1 produces "Main valve 2".
		setName(String.format("Main valve %d", getPosition() + 1));
	}
	
	@Override public boolean isOutput() { return true; }

	@Override
	public int getInterfaceNumber() {
		ImageField field = fields.getField(IDD.MV_CARD);
		// 0 stands for "no card field", the same default the other wiring getters use.
		if (null == field) return 0;
		return field.getIntValue();
	}

	@Override
	public int getIoNumber() {
		ImageField field = fields.getField(IDD.MV_OUT);
		if (null == field) return 0;
		return field.getIntValue();
	}

	@Override
	public int getRtuNumber() {
		ImageField field = fields.getField(IDD.MV_RTU);
		if (null == field) return 0;
		return field.getIntValue();
	}

	@Override
	public int getPlugNumber() {
		ImageField field = fields.getField(IDD.MV_PLUG_NUM);
		if (null == field) return 0;
		return field.getIntValue();
	}
	
	/**
	 * A main valve reports MBU 0, and setMbuNumber ignores its argument, so the value cannot
	 * change.
	 */
	@Override public int getMbuNumber() { return 0; }
	
	@Override  
	public void setInterfaceNumber(int number) { 
		ImageField field = fields.getField(IDD.MV_CARD);
		// Unlike setName and setMode, the wiring setters write the field without calling
		// FieldNotifier.
		if (null != field) field.setValue(number);
	}

	@Override
	public void setIoNumber(int number) {
		ImageField field = fields.getField(IDD.MV_OUT);
		if (null != field) field.setValue(number);
	}

	@Override
	public void setRtuNumber(int number) {
		ImageField field = fields.getField(IDD.MV_RTU);
		if (null != field) field.setValue(number);
	}
	
	@Override
	public void setPlugNumber(int number) {
		ImageField field = fields.getField(IDD.MV_PLUG_NUM);
		if (null != field) field.setValue(number);
	}
	
	@Override
	public void setMbuNumber(int number) { }
	
	@Override public boolean isModbus() { return false; }
	
	@Override
	public boolean isOpened() {
		MainValveState state = getState();
		// Non-short-circuit | evaluates both comparisons, and either state counts as open.
		return state.equals(MainValveState.OPENED)
				| state.equals(MainValveState.OPENED_MANUALLY);
	}

	@Override
	public boolean isOpenedManually() {
		return getState().equals(MainValveState.OPENED_MANUALLY);
	}

	@Override
	public boolean isAnalog() {
		// getAnalogSensorIndex always returns 0, so this is always false.
		return getAnalogSensorIndex() > 0;
	}

	@Override
	public int getAnalogSensorIndex() {
		return 0;
	}

	@Override
	public Sensor getAnalogSensor() {
		return null;
	}

	@Override
	public void setAnalogSensor(Sensor sensor) {
	}

	/**
	 * Associate the specified line to this main valve
	 * @param line the desired line object
	 */
	public void setLine(Line line) {
		// A null line is ignored rather than stored.
		if (null == line) return;
		this.lines.add(line);
	}
	
	@Override
	public Collection<ID> getAssociatedLines() {
		// A fresh list is built on each call, so changing it does not touch the valve's line set.
		List<ID> ids = Lists.newArrayList();
		for (Line line : lines) {
			ids.add(line.getId());
		}
		return ids;
	}
	
	public Collection<Integer> getLineNumbers() {
		List<Integer> ret = Lists.newArrayList();
		for (Line line : lines) {
			// Lines with IDD indexes 1 and 4 give [1, 4], in the set's order.
			ret.add(line.getId().getIddIndex());
		}
		return ret;
	}
	
	/** @return the open mode of this main valve */
	public MainValveMode getMode() { 
		ImageField field = fields.getField(IDD.MV_MODE);
		// A valve without a mode field is treated as NO_DELAY.
		if (null == field) return MainValveMode.NO_DELAY;
		return MainValveMode.fromIDD(field.getIntValue()); 
	}
	
	/** @param mode the desired mode of this main valve  */ 
	public void setMode(MainValveMode mode) {
		ImageField field = fields.getField(IDD.MV_MODE);
		if (null == field) return;
		// mode must be non-null because toIDD is called on it.
		field.setValue(mode.toIDD());
		FieldNotifier.notify(field);
	}
	
	/** @return the close mode of this main valve */
	public MainValveMode getCloseMode() { 
		ImageField field = fields.getField(IDD.MV_CLOSE_MODE);
		if (null == field) return MainValveMode.NO_DELAY;
		return MainValveMode.fromIDD(field.getIntValue()); 
	}
	
	/** @param mode the desired mode of this main valve  */ 
	public void setCloseMode(MainValveMode mode) {
		ImageField field = fields.getField(IDD.MV_CLOSE_MODE);
		if (null == field) return;
		field.setValue(mode.toIDD());
		FieldNotifier.notify(field);
	}
	
	@Override
	public void resetState() {
		ImageField field = fields.getField(IDD.MV_STATE);
		if (null == field) return;
		// The state is forced back to NOT_CONNECTED, and no notification is sent.
		field.setValue(MainValveState.NOT_CONNECTED.toIDD());
	}
	
	/** @return the state of this main valve */
	public MainValveState getState() { 
		ImageField field = fields.getField(IDD.MV_STATE);
		if (null == field) return MainValveState.NOT_CONNECTED;
		return MainValveState.fromIDD(field.getIntValue()); 
	}
	
	@Override 
	public GenericState getGenericState() { return getState(); }
	
	/** @return the open delay of this main valve */
	public long getDelay() { 
		// The int field value is widened to long, so the long type adds no range.
		return getIntValue(IDD.MV_DELAY); 
	}
	
	/** @param value the desired delay */
	public void setDelay(long value) { 
		setFieldValue(IDD.MV_DELAY, value); 
	}
	
	/** @return the close delay of this main valve */
	public long getCloseDelay() { 
		return getIntValue(IDD.MV_CLOSE_DELAY); 
	}
	
	/** @param value the desired close delay */
	public void setCloseDelay(long value) { 
		setFieldValue(IDD.MV_CLOSE_DELAY, value); 
	}
	
	/**
	 * Method for generating the json message describing this object
	 * @param filter the filter/security object
	 * @return the json object describing this object's persistent data
	 */
	@Override
	public JsonBag save(PassFilter filter) {
		// A null filter skips the check, while a rejecting filter gets an empty bag.
		if (null != filter && !filter.auth(this))
			return new JsonBag();
			
		// Modes are stored as their IDD codes, not as enum names.
		JsonBag bag = super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("plugin", getPlugNumber())
				.append("output", getIoNumber())
				.append("openMode", getMode().toIDD())
				.append("closeMode", getCloseMode().toIDD())
				.append("openDelay", getDelay())
				.append("closeDelay", getCloseDelay());
					
		return bag;
	}
	
	@Override
	public String getPath(Object... context) {
		// Uses the zero-based position, so IDD index 1 gives "mainValves[0]".
		return String.format("mainValves[%d]", getPosition());
	}
}

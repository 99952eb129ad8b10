/*
 * Models an agitator output that takes its place in the layout from a linked Fertilizer and keeps
 * its hardware address (card, RTU, plug, output), alias and state in image fields looked up by IDD
 * index. The fertilizer link is set from outside through setFertilizer. Until it is set, location,
 * position, associated lines, path and generated name fall back to null, 0, an empty list or doing
 * nothing. The state field is mapped to AgitatorState. save adds the address values to whatever
 * the base class writes.
 */
package com.evreto.controllers.dream.model;

import com.google.common.collect.Lists;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.commons.utils.JsonBag;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.AgitatorState;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.GenericState;
import com.evreto.server.core.PassFilter;

import java.util.Collection;

public class Agitator extends DeviceObject implements IO {

	/**
	 * The only link to the rest of the layout: location, position, associated lines, name and path
	 * are all read through it.
	 */
	private Fertilizer fertilizer;

	public Agitator(ID id) {
		super(id);
	}

	@Override
	public void setFields(Collection<ImageField> fields) {
		super.setFields(fields);
		// Runs after the base class has stored the fields; for example IDD index 3 gives the sid
		// "AG3".
		id.setSid("AG" + id.getIddIndex());
	}

	@Override
	public DeviceObject getLocation() {
		if (fertilizer == null)
			return null;
		return fertilizer.getFertSite();
	}

	@Override
	public int getPosition() {
		// The position is the fertilizer's, not one kept in this object's own fields.
		if (fertilizer == null)
			return 0;
		return fertilizer.getPosition();
	}

	@Override
	public Collection<ID> getAssociatedLines() {
		// Either missing link, fertilizer or site, yields a new empty list rather than null.
		if (fertilizer == null)
			return Lists.newArrayList();

		FertSite fertSite = fertilizer.getFertSite();

		if (fertSite == null)
			return Lists.newArrayList();

		return fertSite.getAssociatedLines();
	}

	public Fertilizer getFertilizer() {
		return fertilizer;
	}

	public void setFertilizer(Fertilizer fert) {
		this.fertilizer = fert;
	}

	@Override
	public String getName() {
		ImageField field = getNameField();	
		if (field == null)
			return null;
		return field.getValue().toString();
	}

	@Override
	public void setName(String name) {
		ImageField f = fields.getField(IDD.AGITATOR_ALIAS);
		if (f != null) {
			f.setValue(name);
			// Only the alias change is announced through FieldNotifier; the address setters below
			// write without notifying.
			FieldNotifier.notify(f);
		}
	}

	@Override
	public ImageField getNameField() {
		return fields.getField(IDD.AGITATOR_ALIAS);
	}

	@Override
	public boolean isOutput() {
		return true;
	}

	@Override
	public int getInterfaceNumber() {
		ImageField field = fields.getField(IDD.AGITATOR_CARD);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getIoNumber() {
		ImageField field = fields.getField(IDD.AGITATOR_OUT);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getRtuNumber() {
		ImageField field = fields.getField(IDD.AGITATOR_RTU);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getPlugNumber() {
		ImageField field = fields.getField(IDD.AGITATOR_PLUG_NUM);	
		if (field == null)
			return 0;
		return field.getIntValue();
	}

	@Override
	public int getMbuNumber() {
		// Agitators carry no Modbus address, so this is 0 and setMbuNumber ignores its argument.
		return 0;
	}

	@Override
	public void setInterfaceNumber(int interfaceNumber) {
		ImageField field = fields.getField(IDD.AGITATOR_CARD);	
		if (field != null) 
			field.setValue(interfaceNumber);
	}

	@Override
	public void setIoNumber(int ioNumber) {
		ImageField field = fields.getField(IDD.AGITATOR_OUT);	
		if (field != null) 
			field.setValue(ioNumber);
	}

	@Override
	public void setRtuNumber(int rtuNumber) {
		ImageField field = fields.getField(IDD.AGITATOR_RTU);	
		if (field != null) 
			field.setValue(rtuNumber);
	}

	@Override
	public void setPlugNumber(int plugNumber) {
		ImageField field = fields.getField(IDD.AGITATOR_PLUG_NUM);	
		if (field != null) 
			field.setValue(plugNumber);
	}

	@Override
	public void setMbuNumber(int mbuNumber) {
	}

	@Override
	public boolean isModbus() {
		return false;
	}

	@Override
	public boolean isOpened() {

		AgitatorState state = getState();
		// Both a normal and a manual opening count as open.
		return (state.equals(AgitatorState.OPENED) || state.equals(AgitatorState.OPENED_MANUALLY));
	}

	@Override
	public boolean isOpenedManually() {
		AgitatorState state = getState();
		return state.equals(AgitatorState.OPENED_MANUALLY);
	}

	@Override
	public void resetState() {
		ImageField f = fields.getField(IDD.AGITATOR_STATE);
		// Writes NOT_CONNECTED without notification, while a missing state field reads as CLOSED
		// in getState.
		if (f != null) 
			f.setValue(AgitatorState.NOT_CONNECTED.toIDD());
	}

	public AgitatorState getState() {
		ImageField field = fields.getField(IDD.AGITATOR_STATE);	
		if (field == null)
			return AgitatorState.CLOSED; // default
		return AgitatorState.fromIDD(field.getIntValue());
	}

	@Override
	public GenericState getGenericState() {
		return getState();
	}

	@Override
	public void generateName() {
		if (fertilizer == null)
			return;

		FertSite fertSite = fertilizer.getFertSite();

		if (fertSite == null)
			return;

		// Positions are zero-based and shown one-based; a central site at position 0 with this
		// agitator at position 2 gives "Central agitator 1.3".
		String name = String.format("%s agitator %d.%d", fertSite.isCentral() ? "Central" : "Local", fertSite.getPosition() + 1, getPosition() + 1);
		setName(name);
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
	public JsonBag save(PassFilter filter) {
		// The address values are read through the getters, so a missing field is saved as 0.
		JsonBag bag = super.save(filter)
				.append("card", getInterfaceNumber())
				.append("rtu", getRtuNumber())
				.append("plugin", getPlugNumber())
				.append("output", getIoNumber())
				.append("online", isOnline())
				;
		return bag;
	}
	@Override
	public String getPath(Object... params) {
		if (fertilizer == null)
			return null;		
		// Nests the path under the fertilizer's path by adding ".agitator" to it.
		return String.format("%s.agitator", fertilizer.getPath());
	}
}

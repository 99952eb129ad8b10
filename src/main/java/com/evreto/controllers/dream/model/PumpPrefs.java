package com.evreto.controllers.dream.model;

import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.ContactType;

import java.io.Serializable;
import java.util.Map;

/**
 * The user's mapping of one pump to the objects that watch it, which the controller does not keep:
 * a contact of each type, a pressure sensor and a water meter (real or virtual).
 */
public class PumpPrefs implements Serializable {
	
	private int index;
	private Map<ContactType, ID> contacts = Maps.newEnumMap(ContactType.class);
	private ID pressureSensor;
	private ID waterMeter;
	
	public PumpPrefs(int index) {
		this.index = index;
	}
	
	/** @return the IDD index of the pump */
	public int getIndex() { return index; }
	
	public ID getContact(ContactType type) { return contacts.get(type); }
	
	/** @param id the contact, or null to clear the mapping */
	public void setContact(ContactType type, ID id) {
		if (null == id) contacts.remove(type);
		else contacts.put(type, id);
	}
	
	public ID getPressureSensor() { return pressureSensor; }
	public void setPressureSensor(ID id) { this.pressureSensor = id; }
	public ID getWaterMeter() { return waterMeter; }
	public void setWaterMeter(ID id) { this.waterMeter = id; }
}

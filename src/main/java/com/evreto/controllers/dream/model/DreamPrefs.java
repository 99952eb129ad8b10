package com.evreto.controllers.dream.model;

import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;

import java.io.Serializable;
import java.util.Map;

/**
 * The user's settings of one controller that the controller itself does not keep, stored by the
 * server: the prefs of its sensors, contacts and pumps by IDD index, and notes on its objects.
 */
public class DreamPrefs implements Serializable {
	
	private ID deviceID;
	private Map<Integer, SensorPrefs> sensorPrefs = Maps.newHashMap();
	private Map<Integer, ContactPrefs> contactPrefs = Maps.newHashMap();
	private Map<Integer, PumpPrefs> pumpPrefs = Maps.newHashMap();
	private Map<String, Pair<Long, String>> notes = Maps.newHashMap();
	
	public DreamPrefs(ID deviceID) {
		this.deviceID = deviceID;
	}
	
	public ID getDeviceID() { return deviceID; }
	
	/** @return the stored prefs of the sensor of this index, or null */
	public SensorPrefs getSensorPrefs(int index) { return sensorPrefs.get(index); }
	
	/** Stores (or replaces) the prefs of one sensor. */
	public void setSensorPrefs(SensorPrefs prefs) { sensorPrefs.put(prefs.getIndex(), prefs); }
	
	public ContactPrefs getContactPrefs(int index) { return contactPrefs.get(index); }
	
	public void setContactPrefs(ContactPrefs prefs) { contactPrefs.put(prefs.getIndex(), prefs); }
	
	public PumpPrefs getPumpPrefs(int index) { return pumpPrefs.get(index); }
	
	public void setPumpPrefs(PumpPrefs prefs) { pumpPrefs.put(prefs.getIndex(), prefs); }
	
	/** @return the user's note on an object, with the time it was written, or null */
	public Pair<Long, String> getUserNote(ID id) { return notes.get(id.getUid()); }
	
	/** @param note the note, or null to remove it */
	public void putUserNote(ID id, Pair<Long, String> note) {
		if (null == note) notes.remove(id.getUid());
		else notes.put(id.getUid(), note);
	}
}

package com.evreto.server.core.events;

import com.evreto.commons.types.ID;

import java.io.Serializable;

/**
 * A new value of one image field of a device object. The field signature is the object's uid,
 * a dot and the field index, with an optional ":n" array position, for example "32:5.116" or
 * "32:5.33:2.107:1".
 */
public class StateUpdateEvent implements Serializable {

	private ID objectID;
	private String fieldSignature;
	private int fieldIndex;
	private String value;
	private boolean alarm;
	private long time;

	public StateUpdateEvent(ID objectID, String fieldSignature, int fieldIndex, String value, boolean alarm) {
		this.objectID = objectID;
		this.fieldSignature = fieldSignature;
		this.fieldIndex = fieldIndex;
		this.value = value;
		this.alarm = alarm;
		this.time = System.currentTimeMillis();
	}

	public ID getDeviceID() { return objectID.getDeviceID(); }

	public ID getObjectID() { return objectID; }

	public String getFieldSignature() { return fieldSignature; }

	public int getFieldIndex() { return fieldIndex; }

	public String getValue() { return value; }

	/**
	 * True when the update raises or clears an alarm.
	 */
	public boolean isAlarm() { return alarm; }

	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }

	public boolean isFrom(ID did) {
		return getDeviceID().equals(did);
	}

	public boolean isFromField(int index) {
		return fieldIndex == index;
	}

	@Override
	public String toString() {
		return String.format("%s=%s", fieldSignature, value);
	}
}

package com.evreto.server.core.data;

import com.evreto.controllers.dream.types.ObservationType;

import java.io.Serializable;

/**
 * One recorded value of an object. The device ID is the device's uid and the object ID the
 * object's uid, optionally followed by "/" and a qualifier.
 */
public class Observation implements Serializable {

	private String deviceID;
	private String objectID;
	private long time;
	private ObservationType type = ObservationType.UNKNOWN;
	private float value;

	public String getDeviceID() { return deviceID; }
	public void setDeviceID(String deviceID) { this.deviceID = deviceID; }

	public String getObjectID() { return objectID; }
	public void setObjectID(String objectID) { this.objectID = objectID; }

	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }

	public ObservationType getType() { return type; }
	public void setType(ObservationType type) { this.type = type; }

	public float getValue() { return value; }
	public void setValue(float value) { this.value = value; }
}

package com.evreto.server.core.data;

import java.io.Serializable;

/**
 * A user's note on an object's data at a point in time. IDs are uids, as in Observation.
 */
public class Bookmark implements Serializable {

	private String deviceID;
	private String objectID;
	private long time;
	private String annotation;

	public String getDeviceID() { return deviceID; }
	public void setDeviceID(String deviceID) { this.deviceID = deviceID; }

	public String getObjectID() { return objectID; }
	public void setObjectID(String objectID) { this.objectID = objectID; }

	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }

	public String getAnnotation() { return annotation; }
	public void setAnnotation(String annotation) { this.annotation = annotation; }
}

package com.evreto.server.core;

import com.evreto.commons.types.DeviceSubtype;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * A controller known to the server, with its connection record. Two targets are equal when they
 * have the same device ID, so a fresher copy replaces the stored one in sets and maps.
 */
public class Target implements Serializable {

	private String id;
	private ID deviceID;
	private DeviceType deviceType;
	private DeviceSubtype deviceSubtype;
	private String name;
	private String project;
	private String timeZoneID = TimeZone.getDefault().getID();
	private boolean online;
	private long lastConnectionTime;
	private long lastDisconnectionTime;

	public Target(String id, ID deviceID, DeviceSubtype deviceSubtype, String name, String project) {
		this.id = id;
		this.deviceID = deviceID;
		this.deviceType = deviceID.getDeviceType();
		this.deviceSubtype = deviceSubtype;
		this.name = name;
		this.project = project;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Target && deviceID.equals(((Target) o).deviceID);
	}

	@Override
	public int hashCode() {
		return deviceID.hashCode();
	}

	@Override
	public String toString() {
		return String.format("%s %d", deviceType, getSerial());
	}

	public String getId() { return id; }

	public ID getDeviceID() { return deviceID; }

	/**
	 * The serial number, which is the IDD index of the device ID.
	 */
	public int getSerial() { return deviceID.getIddIndex(); }

	public DeviceType getDeviceType() { return deviceType; }

	public DeviceSubtype getDeviceSubtype() { return deviceSubtype; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	/**
	 * The ID of the project the target belongs to.
	 */
	public String getProject() { return project; }

	public TimeZone getTimeZone() { return TimeZone.getTimeZone(timeZoneID); }
	public void setTimeZone(TimeZone tz) { this.timeZoneID = tz.getID(); }

	public boolean isOnline() { return online; }
	public void setOnline(boolean online) { this.online = online; }

	public long getLastConnectionTime() { return lastConnectionTime; }
	public long getLastDisconnectionTime() { return lastDisconnectionTime; }
}

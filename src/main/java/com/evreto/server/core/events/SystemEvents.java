package com.evreto.server.core.events;

import com.evreto.commons.types.ID;
import com.evreto.server.core.data.SystemEvent;

import java.io.Serializable;
import java.util.List;

/**
 * A batch of system events of one device.
 */
public class SystemEvents implements Serializable {

	private ID deviceID;
	private List<SystemEvent> events;

	public SystemEvents(ID deviceID, List<SystemEvent> events) {
		this.deviceID = deviceID;
		this.events = events;
	}

	public ID getDeviceID() { return deviceID; }

	public List<SystemEvent> getEvents() { return events; }
}

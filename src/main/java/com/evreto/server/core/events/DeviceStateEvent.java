package com.evreto.server.core.events;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.StateType;

import java.io.Serializable;

/**
 * The given kind of state of a device object changed.
 */
public class DeviceStateEvent implements Serializable {

	private ID objectID;
	private StateType type;

	public DeviceStateEvent(ID objectID, StateType type) {
		this.objectID = objectID;
		this.type = type;
	}

	public ID getObjectID() { return objectID; }

	public StateType getType() { return type; }
}

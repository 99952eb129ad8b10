package com.evreto.server.core.events;

import com.evreto.commons.types.ID;
import com.evreto.server.core.Target;

import java.io.Serializable;

/**
 * A change in a target's connection. Events the client makes for display carry no target.
 */
public class ConnectivityEvent implements Serializable {

	public enum Type {
		GAINED,
		LOST,
		/**
		 * A loss that is reported late, after the target stayed away past its grace period.
		 */
		DELAYED,
		DEAD,
		BLOCKED,
		RELEASED
	}

	private ID deviceID;
	private Type type;
	private Target target;

	public ConnectivityEvent(ID deviceID, Type type, Target target) {
		this.deviceID = deviceID;
		this.type = type;
		this.target = target;
	}

	public static ConnectivityEvent gained(ID did) {
		return new ConnectivityEvent(did, Type.GAINED, null);
	}

	public static ConnectivityEvent lost(ID did) {
		return new ConnectivityEvent(did, Type.LOST, null);
	}

	public static ConnectivityEvent blocked(ID did) {
		return new ConnectivityEvent(did, Type.BLOCKED, null);
	}

	/**
	 * False for a null ID.
	 */
	public boolean isFor(ID did) {
		return deviceID.equals(did);
	}

	public boolean isGained() { return type == Type.GAINED; }

	public boolean isLost() { return type == Type.LOST; }

	public boolean isDelayed() { return type == Type.DELAYED; }

	public boolean isDead() { return type == Type.DEAD; }

	public boolean isBllocked() { return type == Type.BLOCKED; }

	public ID getDeviceID() { return deviceID; }

	public Type getType() { return type; }

	public Target getTarget() { return target; }

	@Override
	public String toString() {
		return String.format("%s %s", deviceID, type);
	}
}

package com.evreto.server.core.events;

import com.evreto.commons.types.ID;
import com.evreto.server.core.Target;

import java.io.Serializable;

/**
 * A change to a target's record. A SERIAL change carries the old and the new serial numbers;
 * the other types carry the updated target.
 */
public class TargetUpdateEvent implements Serializable {

	public enum Type {
		NAME,
		TIMEZONE,
		SERIAL,
		REMOVE
	}

	private Type type;
	private Target target;
	private int oldSerial;
	private int newSerial;

	public TargetUpdateEvent(Type type, Target target) {
		this.type = type;
		this.target = target;
	}

	public TargetUpdateEvent(Target target, int oldSerial, int newSerial) {
		this(Type.SERIAL, target);
		this.oldSerial = oldSerial;
		this.newSerial = newSerial;
	}

	public Type getType() { return type; }

	public Target getTarget() { return target; }

	public ID getDeviceID() { return target.getDeviceID(); }

	public int getOldSerial() { return oldSerial; }

	public int getNewSerial() { return newSerial; }
}

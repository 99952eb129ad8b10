package com.evreto.commons.types;

import java.io.Serializable;

/**
 * An alarm raised or cleared on a device, as the server reports it. Two alarms are equal when
 * they have the same alarm ID, whatever their active flag, so a cleared alarm removes the raised
 * one from a set.
 */
public class DeviceAlarm implements Serializable
{
	private ID id;          // the alarm object
	private ID originID;    // the object that raised it
	private AlarmType type;
	private boolean active;

	public DeviceAlarm(ID id, ID originID, AlarmType type, boolean active)
	{
		this.id = id;
		this.originID = originID;
		this.type = type;
		this.active = active;
	}

	public ID getID()
	{
		return id;
	}

	public ID getDeviceID()
	{
		return id.getDeviceID();
	}

	public ID getOriginID()
	{
		return originID;
	}

	public AlarmType getType()
	{
		return type;
	}

	public boolean isActive()
	{
		return active;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof DeviceAlarm && id.equals(((DeviceAlarm) o).id);
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	@Override
	public String toString()
	{
		return String.format("%s %s on %s (%s)", type, id, originID, active ? "active" : "cleared");
	}
}

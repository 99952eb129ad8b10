package com.evreto.commons.types;

import com.evreto.server.core.GenericState;

/**
 * Coarse state of a device or one of its parts, as the tables and the navigation bar show it.
 * Such states are shown, never operated, so nothing can be opened or closed through them.
 */
public enum SimpleState implements GenericState
{
	UNKNOWN,
	UNUSED,
	OK,
	ERROR,
	ALARM,
	LOWBATT,
	NOT_CONNECTED,
	OPEN,
	CLOSED,
	ONLINE,
	OFFLINE,
	ACTIVE,
	NOT_ACTIVE,
	IDLE,
	FROZEN,
	IDLE_WITH_ALARMS,
	IRRIGATING,
	IRRIGATING_WITH_ALARMS,
	FLUSHING,
	FLUSHING_WITH_ALARMS;

	/**
	 * True for the states that need the user's attention: faults, alarms, low battery, lost
	 * connection and frozen.
	 */
	public boolean isProblem()
	{
		switch (this)
		{
			case ERROR:
			case ALARM:
			case LOWBATT:
			case NOT_CONNECTED:
			case OFFLINE:
			case FROZEN:
			case IDLE_WITH_ALARMS:
			case IRRIGATING_WITH_ALARMS:
			case FLUSHING_WITH_ALARMS:
				return true;
			default:
				return false;
		}
	}

	public boolean isConnected()
	{
		return this != NOT_CONNECTED && this != OFFLINE;
	}

	public boolean isEnabled()
	{
		return this != UNUSED && this != NOT_ACTIVE;
	}

	public boolean isError()
	{
		return isProblem();
	}

	public boolean isOpened()
	{
		switch (this)
		{
			case OPEN:
			case ACTIVE:
			case IRRIGATING:
			case IRRIGATING_WITH_ALARMS:
			case FLUSHING:
			case FLUSHING_WITH_ALARMS:
				return true;
			default:
				return false;
		}
	}

	public boolean canOpen()
	{
		return false;
	}

	public boolean canClose()
	{
		return false;
	}
}

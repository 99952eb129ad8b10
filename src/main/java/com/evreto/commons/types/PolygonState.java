package com.evreto.commons.types;

import com.evreto.server.core.GenericState;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * State of a map polygon: the irrigation state of the valves inside it, or, for a sensor
 * polygon, where the reading stands against its thresholds. Polygons are not operated.
 */
public enum PolygonState implements GenericState
{
	IDLE,
	IRRIGATING,
	FERTIGATING,
	ERROR,
	ABOVE_THRESHOLD,
	BELOW_THRESHOLD,
	NORMAL;

	public boolean isConnected()
	{
		return true;
	}

	public boolean isEnabled()
	{
		return true;
	}

	public boolean isError()
	{
		return this == ERROR;
	}

	public boolean isOpened()
	{
		return this == IRRIGATING || this == FERTIGATING;
	}

	public boolean canOpen()
	{
		return false;
	}

	public boolean canClose()
	{
		return false;
	}

	/** Every polygon state, as a new mutable list. */
	public List<GenericState> list()
	{
		return Lists.<GenericState>newArrayList(values());
	}
}

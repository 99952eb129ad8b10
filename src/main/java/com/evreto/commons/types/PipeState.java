package com.evreto.commons.types;

import com.evreto.server.core.GenericState;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * State of a pipe of the irrigation grid on the map, derived from the objects it feeds. Pipes are
 * not operated, so they can be neither opened nor closed.
 */
public enum PipeState implements GenericState
{
	IDLE,
	IRRIGATING,
	FERTIGATING,
	WATER_BURST,
	FERT_LEAK;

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
		return this == WATER_BURST || this == FERT_LEAK;
	}

	/**
	 * Water flows through the pipe.
	 */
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

	/** Every pipe state, as a new mutable list. */
	public List<GenericState> list()
	{
		return Lists.<GenericState>newArrayList(values());
	}
}

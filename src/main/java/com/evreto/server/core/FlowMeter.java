package com.evreto.server.core;

import com.evreto.commons.types.ID;

/** An object that measures a flow. */
public interface FlowMeter {
	public ID getId();
	public String getName();
	public float getCurrentFlow();
}

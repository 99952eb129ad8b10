package com.evreto.controllers.dream.model;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.AccType;
import com.evreto.server.core.DeviceObject;

/** An object that accumulates a quantity (water, fertilizer) the user may read and reset. */
public interface Accumulatable {
	
	public ID getId();
	
	/** @return the object holding this one, as shown beside its accumulation */
	public DeviceObject getLocation();
	
	public float getAccumulation();
	
	public void setAccumulation(float value);
	
	/** Clears the accumulations that the given kind of reset covers. */
	public void resetAccumulations(AccType type);
}

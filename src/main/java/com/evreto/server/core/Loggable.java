package com.evreto.server.core;

import com.evreto.commons.types.DaqRate;

/** An object whose readings the controller logs at a chosen rate. */
public interface Loggable {
	public DaqRate getDaqRate();
	public void setDaqRate(DaqRate rate);
}

package com.evreto.server.core;

/**
 * Decides which objects may be saved or shown (a user's restrictions, for example).
 */
public interface PassFilter {
	/** @return true when the object passes */
	public boolean auth(DeviceObject object);
}

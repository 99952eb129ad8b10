package com.evreto.server.core;

/**
 * A filter that passes every object and asks savers to refer to other objects by their IDD
 * identifiers instead of their paths.
 */
public class PassFilterIDD implements PassFilter {
	@Override
	public boolean auth(DeviceObject object) {
		return true;
	}
}

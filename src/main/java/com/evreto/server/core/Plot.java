package com.evreto.server.core;

import com.evreto.commons.types.ObjectType;

/**
 * A plot of land irrigated by objects of a target.
 */
public class Plot extends Seasoned {

	public Plot(int did, String name) {
		super(did, name, ObjectType.PLOT);
	}
}

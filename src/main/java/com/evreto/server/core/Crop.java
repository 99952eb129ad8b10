package com.evreto.server.core;

import com.evreto.commons.types.ObjectType;

/**
 * A crop grown on objects of a target.
 */
public class Crop extends Seasoned {

	public Crop(int did, String name) {
		super(did, name, ObjectType.CROP);
	}
}

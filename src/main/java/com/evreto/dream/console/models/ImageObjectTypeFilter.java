/*
 * Accepts IDs by object type, optionally limited to one device. An ID passes when it belongs to
 * that device, if one is set, and is either a device ID or of a listed type. accept(ObjectType)
 * checks only the type list and ignores the device.
 */
package com.evreto.dream.console.models;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;

import java.util.Collection;

public class ImageObjectTypeFilter implements ImageFilter {

	private Collection<ObjectType> types;
	private ID did; 
	
	public ImageObjectTypeFilter(Collection<ObjectType> types) {
		this.types = types;
	}

	public ImageObjectTypeFilter(ID did, Collection<ObjectType> types) {
		this.types = types;
		this.did = did;
	}

	@Override
	public boolean accept(ID id) {
		if (id == null)
			return false;
		
		if (did != null && !did.equals(id.getDeviceID()))
			return false;
		
		if (id.isTypeOf(ObjectType.DEVICE))
			return true;
		
		return types.contains(id.getType());
	}

	@Override
	public boolean accept(ObjectType type) {
		return types.contains(type);
	}

}

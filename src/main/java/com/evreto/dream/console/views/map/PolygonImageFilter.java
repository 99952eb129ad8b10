/*
 * Accepts an ID only when it belongs to the device given at construction and its type is one of
 * the listed object types; a null ID or any unlisted type is rejected.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.models.ImageFilter;

public class PolygonImageFilter implements ImageFilter {

	private ID deviceID;
	
	public PolygonImageFilter(ID deviceID) {
		this.deviceID = deviceID;
	}
	
	public boolean accept(ID id) {
		if (id == null) return false;
		if (!id.getDeviceID().equals(this.deviceID)) {
			return false;
		}		
		return accept(id.getType());
	}

	public boolean accept(ObjectType objectType) {
		switch (objectType) {
		case DEVICE:
		case LINE:
		case FERT:
		case FILTER:
		case DOWNSTREAMVALVE:
		case BOOSTER:
		case AGITATOR:
		case VALVE:
		case FERTSITE:
		case FILTERSITE:
		case MAINVALVE:
		case SENSORSITE:
		case SENSOR:
			return true;
		}
		return false;		
	}

}

package com.evreto.dream.console.views.gis;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;

import com.evreto.dream.console.models.ImageFilter;

/**
 * The objects of one target that can be placed on the GIS map, and the groups that hold them.
 */
public class ImageGisFilter implements ImageFilter {

	private ID deviceID;

	public ImageGisFilter(ID deviceID) {
		this.deviceID = deviceID;
	}

	@Override
	public boolean accept(ID id) {
		if (id == null || !deviceID.equals(id.getDeviceID())) {
			return false;
		}
		return accept(id.getType());
	}

	@Override
	public boolean accept(ObjectType type) {
		switch (type) {
		case DEVICE:
		case WATERSOURCE:
		case PUMP:
		case LINE:
		case VALVE:
		case MAINVALVE:
		case FILTERSITE:
		case FERTSITE:
		case INTERFACE:
		case SENSORSITE:
		case SENSOR:
		case WATERMETER:
		case POLYGON:
			return true;
		default:
			return false;
		}
	}
}

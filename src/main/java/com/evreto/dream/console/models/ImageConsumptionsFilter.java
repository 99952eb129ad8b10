/*
 * Filters image objects for consumption views in two steps. The ID check rejects other devices and
 * unusable water sources, then defers to a type whitelist that has the final say.
 */
package com.evreto.dream.console.models;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.context.Context;

/**
 * Accepts only the given device and object types that may provide
 * consumption readings; water sources must have a water meter. */
public class ImageConsumptionsFilter implements ImageFilter {

	private ID deviceID;
	
	public ImageConsumptionsFilter(ID deviceID) {
		super();
		this.deviceID = deviceID;
	}
	
	@Override
	public boolean accept(ID id) {
		if(id == null) return false;
		
		// Example: with deviceID D1, an id of device D2 is rejected here, while D1 goes on to the
		// type check, which accepts DEVICE.
		if(id.getType().equals(ObjectType.DEVICE) && !id.equals(deviceID))
			return false;
		
		if(id.getType().equals(ObjectType.WATERSOURCE)) {
			WaterSource wsrc = (WaterSource)Context.getObject(id);
			if(wsrc == null) return false;
			if(wsrc.getWaterMeter() == null) return false;
		}
		
		return accept(id.getType());
	}

	@Override
	public boolean accept(ObjectType objectType) {
		// Types not listed, such as sensor sites, fall through to false.
		switch(objectType) {
		case DEVICE:
		case CROP:
		case PLOT:
		case LINE:
		case VALVE:
		case WATERSOURCE:
		case WATERMETER:
		case VIRTWATERMETER:
		case FERTSITE:
		case FERTMETER:
			return true;
		}
		
		return false;
	}

}

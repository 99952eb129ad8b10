/*
 * Works like the device filter but rejects fertilizer meters instead of valve groups. For DEVICE
 * ids, the result comes from the ID comparison alone, without the type check.
 */
package com.evreto.dream.console.models;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;

/**
 * Accepts only the given device and rejects crops, plots and
 * fertilizer meters. */
public class ImageIrrigationFilter implements ImageFilter {

	private ID deviceID;
	
	public ImageIrrigationFilter(ID deviceID) {
		super();
		this.deviceID = deviceID;
	}
	
	@Override
	public boolean accept(ID id) {
		if(id == null) return false;
		
		if(id.getType().equals(ObjectType.DEVICE)) {
			return deviceID.equals(id);
		}
		
		return accept(id.getType());
	}

	@Override
	public boolean accept(ObjectType objectType) {
		// This is a blacklist: every type not named here, including sensor sites and valve groups,
		// is accepted.
		switch(objectType) {
		case FERTMETER:
		case CROP:
		case PLOT:
				return false;
		default:
			return true;
		}
	}
	
	@Override
	public String toString() {
		return Context.getLocalizer().getString("common.ALLOBJ");
	}
}

/*
 * Accepts the image objects of the chosen device. Other devices, crops, plots and valve groups are
 * rejected, and every other type passes, including types not named here.
 */
package com.evreto.dream.console.models;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.context.Context;

public class ImageDeviceFilter implements ImageFilter {

	//
	// Construction
	//
	private ID deviceID;
	
	public ImageDeviceFilter(ID deviceID) {
		super();
		this.deviceID = deviceID;
	}
	
	
	@Override
	public boolean accept(ID objectID) {
		if(objectID == null) return false;
		if(objectID.getType().equals(ObjectType.DEVICE)) {
			return deviceID.equals(objectID);
		}
		return accept(objectID.getType());
	}

	@Override
	public boolean accept(ObjectType type) {
		switch(type) {
		case CROP:
		case PLOT:
		case VALVEGROUP:
			return false;
		default:
			return true;
		}
	}

	@Override
	public String toString() {
		// The text form is the localized string under common.ALLOBJ, whatever the device.
		return Context.getLocalizer().getString("common.ALLOBJ");
	}

}

/*
 * Describes one interface card by its interface type, address and a type-specific parameter, and
 * answers questions about that type. The is methods group the types: RF and RFG5 count as radio,
 * and the plain and fast AC and DC types count as AC/DC. getPossibleRtus gives how many remote
 * units the card can address, which depends on the type, the parameter and whether the device is a
 * Dream.
 */
package com.evreto.dream.imagemaker.models;

import com.evreto.commons.types.DeviceType;
import com.evreto.controllers.dream.types.InterfaceType;

public class CardModel {
	private InterfaceType type;
	private int address;
	private int param;
	public boolean added;
	
	public CardModel(InterfaceType type, int address, int param) {
		this.type = type;
		this.address = address;
		this.param = param;
	}
	
	public InterfaceType getType() {
		return type;
	}
	public void setType(InterfaceType type) {
		this.type = type;
	}
	
	public int getAddress() {
		return address;
	}
	public void setAddress(int address) {
		this.address = address;
	}
	
	public int getParam() {
		return param;
	}
	public void setParam(int param) {
		this.param = param;
	}
	
	public boolean isAdded() {
		return added;
	}
	public void setAdded(boolean added) {
		this.added = added;
	}
	
	/**
	 * An analog card counts as Davis only when its parameter is 1.
	 */
	public boolean isDavis() {
		return type.equals(InterfaceType.ANALOG) && param == 1;
	}	
	
	public boolean isECPH() {
		return type.equals(InterfaceType.ECPH);
	}	
	
	public boolean isTwoWire() {
		return type.equals(InterfaceType.TWO_WIRE);
	}
	
	public boolean isRadio() {
		return type.equals(InterfaceType.RF) || type.equals(InterfaceType.RFG5);
	}
	
	public boolean isAC() {
		return type.equals(InterfaceType.AC) || type.equals(InterfaceType.AC_FAST);
	}
	
	public boolean isDC() {
		return type.equals(InterfaceType.DC) || type.equals(InterfaceType.DC_FAST);
	}
	
	public boolean isACDC() {
		return isAC() || isDC();
	}
	
	/**
	 * The count comes straight from the type. For example, an RF card with param 1 gives 31, and a
	 * two-wire card gives 60 on a Dream device and 32 otherwise. The AC, DC, fast and ECPH types
	 * give 0.
	 */
	public int getPossibleRtus(DeviceType dt) {
		switch (type) {
		case TWO_WIRE:
			return (dt.isDream() ? 60 : 32);
		case RF: 
			if (param == 0)
				return (dt.isDream() ? 60 : 32);
			if (param == 1)
				return 31;
			if (param == 2)
				return 15;
			if (param == 3)
				return 7;
		case RFG5:
			return (dt.isDream() ? 499 : 32);
		case FOUR_WIRE: 
			return 30;
		case ANALOG: 
			return 8;
		case AC:
		case DC:
		case AC_FAST:
		case DC_FAST:
		case ECPH:					
			return 0;
		default:
			return 0;
		}
	}
}

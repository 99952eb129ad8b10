/*
 * Represents one input or output point: its object type, the card it is wired to, its RTU and IO
 * numbers, a display label and an optional contact IO. The site, line, source and sensor models
 * create these for their components, and the added flag marks the IOs that the presence setters
 * may drop. Card address and interface type are read through the card, and setSensor copies the
 * wiring from a sensor's own IO.
 */
package com.evreto.dream.imagemaker.models;

import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.types.InterfaceType;

public class IOModel {
	protected String display;
	protected boolean added;
	protected ObjectType type = ObjectType.UNKNOWN;
	protected CardModel card;
	protected int rtuNumber;
	protected int ioNumber;
	protected int sensorNumber;
	protected IOModel contact;
	
	public IOModel(ObjectType type) {
		this.type = type;
	}
	
	public IOModel(ObjectType type, boolean added) {
		this.type = type;
		this.added = added;
	}
	
	public IOModel(ObjectType type, CardModel card, int rtu, int io) {
		this.type = type;
		this.card = card;
		this.rtuNumber = rtu;
		this.ioNumber = io;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	protected void setDisplay(boolean central, boolean fert, int siteIndex, String itemtype) {
		if (central)
			display = String.format("Central %s site %d %s", fert ? "fert" : "filter", siteIndex, itemtype);
		else
			display = String.format("Line %d %s site %s", siteIndex, fert ? "fert" : "filter", itemtype);		
	}
	
	protected void setDisplay(boolean central, boolean fert, int siteIndex, int itemIndex, String itemtype) {
		if (central)
			display = String.format("Central %s site %d, %s %d", fert ? "fert" : "filter", siteIndex, itemtype, itemIndex);
		else
			display = String.format("Line %d %s site, %s %d", siteIndex, fert ? "fert" : "filter", itemtype, itemIndex);
	}

	/**
	 * With no card, the type is NONE and the address below is 0.
	 */
	public InterfaceType getIntfType() {
		return (card != null ? card.getType() : InterfaceType.NONE);
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}	

	public int getAddress() {
		return (card != null ? card.getAddress() : 0);
	}

	public int getRtuNumber() {
		return rtuNumber;
	}

	public void setRtuNumber(int rtuNumber) {
		this.rtuNumber = rtuNumber;
	}

	public int getIoNumber() {
		return ioNumber;
	}

	public void setIoNumber(int ioNumber) {
		this.ioNumber = ioNumber;
	}
	
	public int getSensorNumber() {
		return sensorNumber;
	}
	
	/**
	 * Takes the card, RTU and IO numbers from the sensor's wiring IO, and the sensor number from
	 * its IDD index. A null sensor clears all of them to null or 0.
	 */
	public void setSensor(SensorModel sensor) {
		IOModel sio = (sensor != null ? sensor.getWiring() : null);
		sensorNumber = (sensor != null ? sensor.getIddIndex() : 0);
		card = (sio != null ? sio.getCard() : null);
		rtuNumber = (sio != null ? sio.rtuNumber : 0);
		ioNumber = (sio != null ? sio.ioNumber : 0);
	}

	public IOModel getContact() {
		return contact;
	}
	
	/**
	 * A contact is removed only if it is flagged as added.
	 */
	public IOModel setContact(boolean present) { //Returns the removed or newly added contact, or null if nothing changed
		if (contact != null && contact.isAdded() && !present) {
			IOModel ret = contact;
			contact = null;
			return ret; //Removed
		} else if (contact == null && present) {
			contact = new IOModel(ObjectType.CONTACT, true);	
			return contact; //Added
		}
		return null;
	}

	public void setContact(IOModel contact) {
		this.contact = contact;
	}

	public ObjectType getType() {
		return type;
	}

	public void setType(ObjectType type) {
		this.type = type;
	}

	public CardModel getCard() {
		return card;
	}

	public void setCard(CardModel card) {
		// Moving to another card, or to null, resets RTU and IO to 0, because those numbers belong
		// to the previous card. Setting the same card again keeps them.
		if (card == null || this.card != card) {
			this.rtuNumber = 0;		
			this.ioNumber = 0;		
		}
		this.card = card;
	}	
}

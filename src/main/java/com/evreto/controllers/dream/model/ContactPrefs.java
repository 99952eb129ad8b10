package com.evreto.controllers.dream.model;

import com.evreto.controllers.dream.types.ContactType;

import java.io.Serializable;

/** The user's settings of one contact that the controller does not keep: its type. */
public class ContactPrefs implements Serializable {
	
	private int index;
	private ContactType type = ContactType.ONOFF;
	
	public ContactPrefs(int index) {
		this.index = index;
	}
	
	/** @return the IDD index of the contact */
	public int getIndex() { return index; }
	
	public ContactType getType() { return type; }
	
	public void setType(ContactType type) { this.type = type; }
}

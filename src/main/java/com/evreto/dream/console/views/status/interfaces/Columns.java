/*
 * Defines the interface table's columns: each constant's ordinal is its column index in the table
 * model, and each constant supplies its own header text.
 */
package com.evreto.dream.console.views.status.interfaces;

public enum Columns {
	ADDR,
	TYPE,
	FIRMWARE,
	PARAM,
	STATUS,
	RTUS;
	/**
	 * Maps a table column index back to its constant; an index outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static Columns toColumns(int col) {
		return values()[col];
	}
	@Override
	public String toString() {
		switch(this) {
		case ADDR:
			return "Address";
		case STATUS:
			return "Status";
		case PARAM:
			return "Option";
		case TYPE:
			return "Type";
		case FIRMWARE:
			return "Firmware";
		case RTUS:
			return "List of connected RTU states ";
		default:
			return "#";
		}
		
		
	}
}

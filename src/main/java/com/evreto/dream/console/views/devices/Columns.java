/*
 * Lists the device table's columns in model order; toColumns returns the constant whose ordinal
 * equals the given column index.
 */
package com.evreto.dream.console.views.devices;

public enum Columns 
{
	ONLINE, TYPE, SERIAL, NAME, AFFILIATE, PROJECT,
	FIRMW_VER, IMAGE_VER, RESET_TIME, CURR_TIME, BATTERY, AC, IRRIGATION, FLUSHING, HW, COMM,
	CONNECT_TIME, DISCONNECT_TIME, UNKNWON;
	
	static Columns toColumns(int i)
	{
		Columns [] columns = values();
		return columns[i];
	}

}

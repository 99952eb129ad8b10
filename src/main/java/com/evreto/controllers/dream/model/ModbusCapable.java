package com.evreto.controllers.dream.model;

import com.evreto.controllers.dream.types.ModbusDataConversionType;

/**
 * Accessors for an object's modbus data: its name, value size, conversion type and the global MBU
 * number of its connection. Each getter has a matching setter.
 */
public interface ModbusCapable {
	/**
	 * @return the name of the modbus capable data
	 */
	public String getName();
	
	/**
	 * @return the size of the value  
	 */
	public long getValueSize();
	
	/**
	 * @return the type of data conversion
	 */
	public ModbusDataConversionType getConversionType();
	
	/** @return the connection global mbu number */
	public int getGlobalMbuNumber();
	
	/** 
	 * Sets device name 
	 * @param name the device name
	 */
	public void setName(String name);
	
	/* Sets device value's size
	 * @param valueSize the value size
	 */
	public void setValueSize(long valueSize);
	
	/**
	 * Sets the device conversion type
	 * @param type the conversion type
	 */
	public void setConversionType(ModbusDataConversionType type);
	
	/* @param value the global mbu number */
	public void setGlobalMbuNumber(int value);
}

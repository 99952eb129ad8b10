package com.evreto.controllers.dream.model;

import com.evreto.commons.types.ID;

/**
 * Objects implementing this interface are IO devices. This interface allows manipulation of their IO data.
 */
public interface IO {
	
	/**
	 * @return The complex ID object of this IO
	 */
	public ID getId();
	
	/**
	 * @return An indication of whether this is an output or an input.
	 */
	public boolean isOutput();
	
	/**
	 * @return true for analog devices, false otherwise
	 */
	public boolean isAnalog();
	
	/**
	 * @return true for modbus devices, false otherwise
	 */
	public boolean isModbus();
	
	/**
	 * @return true if the IO is opened
	 */
	public boolean isOpened();
	
	/**
	 * @return true if this IO was manually (by an operator) opened
	 */
	public boolean isOpenedManually();
	
	/**
	 * @return The interface with which this IO is physically associated
	 */
	public int getInterfaceNumber();
	
	/**
	 * @return The actuator number of this IO, or zero if this IO has no actuator
	 */
	public int getIoNumber();
	
	/**
	 * @return The rtu number of this IO, or zero if this IO has no RTU
	 */
	public int getRtuNumber();
	
	/**
	 * @return The plugin number of this IO
	 */
	public int getPlugNumber();
	
	/**
	 * @return zero for all IOs other than modbus
	 */
	public int getMbuNumber();
	
	
	/**
	 * These setters mirror the getters above. Implementations without a matching field ignore the
	 * value, as Filter and Fertilizer do for the modbus number.
	 */
	public void setInterfaceNumber(int number);
	public void setIoNumber(int number);
	public void setRtuNumber(int number);
	public void setPlugNumber(int number);
	public void setMbuNumber(int number);
	
	/**
	 * @return Non-zero for analog sensors
	 */
	public int getAnalogSensorIndex();
	
	/**
	 * @return The sensor associated with this IO, or null
	 */
	public Sensor getAnalogSensor();
	
	/**
	 * Use this method to set an analog sensor to measure this IO.
	 * @param sensor A Sensor object that has this IO as the output
	 */
	public void setAnalogSensor(Sensor sensor);

}

package com.evreto.controllers.dream.model;

import java.util.List;

/**
 * A generic POJO interface used for wrapping POJOs that can contain modbus
 * objects.
 */
public interface ModbusParent {
	/**
	 * @param context some object carrying useful for the generation of the path 
	 * @return the path to this physical object
	 */
	public String getPath(Object... context);
	
	/**
	 * @return the card's number
	 */
	public int getModbusCardNumber();
	
	/**
	 * @return the RTU number
	 */
	public int getModbusRtuNumber();
	
	/**
	 * @return plugin number for modbus object
	 */
	public int getModbusPluginNumber();
	
	/**
	 * @return the card's address
	 */
	public int getModbusCardAddress();
	
	/**
	 * @param mbu the desired object
	 * @return index of MBU device
	 */
	public int getIndexOf(ModbusDevice mbu);
	
	/**
	 * @return the modbus sub - devices
	 */
	public List<ModbusDevice> getMbus();
	
	/**
	 * @param index position of MBU
	 * @return MBU object
	 */
	public ModbusDevice getMbu(int index);
	
	/**
	 * @param mbu the desired mbu to be added
	 */
	public void setMbu(ModbusDevice mbu);
	
	/**
	 * @param mbu un - assign the specified mbu
	 */
	public void unsetMbu(ModbusDevice mbu);
}

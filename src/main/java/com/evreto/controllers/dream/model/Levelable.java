package com.evreto.controllers.dream.model;

/**
 * An interface marking a device as levelable. 
 *
 */
public interface Levelable extends IO {
	
	/**
	 * @return The current level of the device
	 */
	public float getLevel();
	
	/**
	 * Update the level of the device
	 * @param level The new level
	 */
	public void setLevel(float level);

}

package com.evreto.dream.console.views.map;

/**
 * Retrieves the sensor configuration of a single key
 */
public interface SensorConfig {

	/**
	 * Get sensor configuration of the given key
	 * 
	 * @param key the sensor key
	 * @return sensor configuration
	 */
	public SensorConfigurationVO getSensorConfiguration(final SensorKey key);
}

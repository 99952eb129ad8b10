/*
 * Maps each sensor type to a gauge appearance: a compass for wind direction and, for every other
 * type, a radial gauge whose background depends on the type. The constructor builds the whole
 * table once, so lookups are plain map reads by the key's sensor type.
 */
package com.evreto.dream.console.views.weather;

import com.google.common.collect.Maps;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.views.map.SensorConfig;
import com.evreto.dream.console.views.map.SensorConfigurationVO;
import com.evreto.dream.console.views.map.SensorKey;

import eu.hansolo.steelseries.tools.BackgroundColor;
import eu.hansolo.steelseries.tools.GaugeType;
import eu.hansolo.steelseries.tools.LcdColor;

import java.util.Map;

public class WeatherSensorConfig implements SensorConfig {
	
	/**
	 * Holds an entry for every SensorType value, each a separate instance created by getConfig.
	 */
	private Map<SensorType, SensorConfigurationVO> map = Maps.newHashMap();
	
	protected WeatherSensorConfig() {
		for(SensorType sensorType:SensorType.values()) {
			map.put(sensorType, getConfig(sensorType));
		}
	}
	
	@Override
	public SensorConfigurationVO getSensorConfiguration(SensorKey key) {
		return map.get(key.getSensorType());
	}
	
	/**
	 * Get the sensor configuration by sensor type.
	 */
	private SensorConfigurationVO getConfig(SensorType sensorType) {
		// Cases without a return fall through to the next case, so temperature, humidity and both
		// rain types share the blue radial.
		switch(sensorType) {
		/** Temperature */
		case TEMPERATURE:			
		/** Relative Humidity */
		case HUMIDITY:
		/** Precipitation */
		case DAILY_RAIN:
		case RAIN_RATE:				
			return getRadial(BackgroundColor.BLUE);
		/** Pressure */
		case ATM_PRESSURE:			
		case DEW_POINT:
			return getRadial(BackgroundColor.WHITE);
		case WIND_SPEED:
			return getRadial(BackgroundColor.LINEN);
		case UV_RADIATION:
		case RADIATION:
			return getRadial(BackgroundColor.RED);
		case EVAPOTRANSPIRATION:
		case LEAF_WETNESS:
			return getRadial(BackgroundColor.GREEN);
		case WIND_DIR:
			return getCompas();
		}
		
		// Reached by any type not listed in the switch; these also get the blue radial.
		return getRadial(BackgroundColor.BLUE);
	}
	
	private SensorConfigurationVO getRadial(final BackgroundColor color) {
		final SensorConfigurationVO vo = new SensorConfigurationVO();
		vo.setSensorShape(SensorConfigurationVO.SensorShape.Radial);
		vo.setBackgroundColor(color);
		vo.setLcdColor(LcdColor.STANDARD_LCD);
		vo.setLedVisible(true);
		
		return vo; 
	}
	
	/**
	 * Unlike the radial, this sets no LCD color or LED; the compass uses gauge type TYPE2 with a
	 * visible track.
	 */
	private SensorConfigurationVO getCompas() {
		final SensorConfigurationVO vo = new SensorConfigurationVO();
		vo.setSensorShape(SensorConfigurationVO.SensorShape.Compass);
		vo.setGaugeType(GaugeType.TYPE2);
		vo.setBackgroundColor(BackgroundColor.BEIGE);
		
		vo.setTrackVisible(true);
		
		return vo;
	}

}

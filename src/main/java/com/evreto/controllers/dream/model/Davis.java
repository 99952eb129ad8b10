package com.evreto.controllers.dream.model;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FrostProgramType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.server.core.DeviceObject;

/**
 * The weather settings of a controller and its weather station (the sensors marked Davis): the
 * rain delay (fields 100 to 105) and the frost protection program (fields 106 to 114). Sensors
 * and contacts are referred to by IDD index, 0 for none.
 */
public class Davis extends DeviceObject {

	public Davis(ID id) {
		super(id);
		id.setSid("WS");
	}
	
	@Override
	public String getName() { return "Weather station"; }
	
	/** @return the station's sensor of this type, or null */
	public Sensor getSensor(SensorType type) {
		if (null == device) return null;
		for (Sensor sensor : device.getImage().getIterable(Sensor.class)) {
			if (sensor.isDavis() && sensor.getType() == type) return sensor;
		}
		return null;
	}
	
	/** @return the station's sensor of this ID, or null for any other object */
	public Sensor getSensor(ID id) {
		if (null == device) return null;
		DeviceObject object = device.getImage().getObject(id);
		return object instanceof Sensor && ((Sensor) object).isDavis() ? (Sensor) object : null;
	}
	
	/** @return true when the rain is measured by the station's own rain sensor */
	public boolean isDavis() {
		Sensor sensor = getRainSensor();
		return null != sensor && sensor.isDavis();
	}
	
	// rain
	
	/** @return the daily rain that delays irrigation */
	public float getRainLimit() { return getFloatValue(IDD.WEATHER_RAIN_LIMIT); }
	public void setRainLimit(float value) { setFieldValue(IDD.WEATHER_RAIN_LIMIT, value); }
	/** @return the days irrigation is delayed after rain */
	public long getRainDelay() { return getIntValue(IDD.WEATHER_RAIN_DELAY); }
	public void setRainDelay(long value) { setFieldValue(IDD.WEATHER_RAIN_DELAY, value); }
	public long getRainDelayLeft() { return getIntValue(IDD.WEATHER_RAIN_DELAY_LEFT); }
	public void setRainDelayLeft(long value) { setFieldValue(IDD.WEATHER_RAIN_DELAY_LEFT, value); }
	/** @return the days delayed by rain so far */
	public long getTotalRainDelayDays() { return getIntValue(IDD.WEATHER_RAIN_DAYS); }
	
	public Sensor getRainSensor() { return getObject(IDD.CONTAINER_ANALOG, getIntValue(IDD.WEATHER_RAIN_SENSOR)); }
	
	public void setRainSensor(Sensor sensor) { setFieldValue(IDD.WEATHER_RAIN_SENSOR, null == sensor ? 0 : sensor.getId().getIddIndex()); }
	
	public Contact getRainContact() { return getObject(IDD.CONTAINER_CONTACT, getIntValue(IDD.WEATHER_RAIN_CONTACT)); }
	
	public void setRainContact(Contact contact) { setFieldValue(IDD.WEATHER_RAIN_CONTACT, null == contact ? 0 : contact.getId().getIddIndex()); }
	
	/** @return today's rain by the rain sensor, 0 without one */
	public float getMeasuredDailyRain() {
		Sensor sensor = getRainSensor();
		return null == sensor ? 0 : sensor.getCurrentValue();
	}
	
	// frost
	
	/**
	 * @param usa whether the device shows USA units, the units of the temperature watched
	 * @return what starts the frost program
	 */
	public FrostProgramType getFrostProgramType(boolean usa) { return FrostProgramType.fromIDD(getIntValue(IDD.WEATHER_FROST_PROGRAM_TYPE), usa); }
	public void setFrostProgramType(FrostProgramType type) { setFieldValue(IDD.WEATHER_FROST_PROGRAM_TYPE, type.toIDD()); }
	public long getFrostHysteresis() { return getIntValue(IDD.WEATHER_FROST_HYST); }
	public void setFrostHysteresis(long value) { setFieldValue(IDD.WEATHER_FROST_HYST, value); }
	/** @return the IDD index of the frost program, 0 for none */
	public long getFrostProgramNumber() { return getIntValue(IDD.WEATHER_FROST_PROGRAM_ID); }
	public void setFrostProgramNumber(long value) { setFieldValue(IDD.WEATHER_FROST_PROGRAM_ID, value); }
	public float getFrostOnTemperature() { return getFloatValue(IDD.WEATHER_FROST_ON_TEMP); }
	
	public float getCurrentTemperature() {
		Sensor sensor = getObject(IDD.CONTAINER_ANALOG, getIntValue(IDD.WEATHER_TEMP_SENSOR));
		return null == sensor ? 0 : sensor.getCurrentValue();
	}
	
	public float getCurrentDewPoint() {
		Sensor sensor = getObject(IDD.CONTAINER_ANALOG, getIntValue(IDD.WEATHER_DEW_SENSOR));
		return null == sensor ? 0 : sensor.getCurrentValue();
	}
	
	@Override
	public String getPath(Object... context) { return "weather"; }
	
	private <T extends DeviceObject> T getObject(int container, int index) {
		if (index == 0 || null == device) return null;
		return device.getImage().getObject(container, index);
	}
}

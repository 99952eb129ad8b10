package com.evreto.controllers.dream.model;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.FieldNotifier;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.server.core.DeviceObject;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A radiation set: up to three time ranges of the day, each with its start and stop time (minutes
 * from midnight), its minimum and maximum cycle times and its radiation threshold, measured by one
 * sensor. Each range is a position of the array fields 100 to 104.
 */
public class RadiationSet extends DeviceObject {

	public RadiationSet(ID id) {
		super(id);
		id.setSid("RS" + id.getIddIndex());
	}
	
	@Override
	public String getName() {
		return String.format("Radiation set %d", getPosition() + 1);
	}
	
	public int getStartTime(int range) { return getIntAt(IDD.RSET_START_TIME, range); }
	public void setStartTime(int range, int value) { setAt(IDD.RSET_START_TIME, range, value); }
	public int getStopTime(int range) { return getIntAt(IDD.RSET_STOP_TIME, range); }
	public void setStopTime(int range, int value) { setAt(IDD.RSET_STOP_TIME, range, value); }
	public int getMinTime(int range) { return getIntAt(IDD.RSET_MIN_TIME, range); }
	public void setMinTime(int range, int value) { setAt(IDD.RSET_MIN_TIME, range, value); }
	public int getMaxTime(int range) { return getIntAt(IDD.RSET_MAX_TIME, range); }
	public void setMaxTime(int range, int value) { setAt(IDD.RSET_MAX_TIME, range, value); }
	
	public float getThreshold(int range) {
		Object value = getUserValueAt(IDD.RSET_THRESHOLD, range, "0");
		return Float.parseFloat(value.toString());
	}
	
	public void setThreshold(int range, float value) {
		setUserValueAt(IDD.RSET_THRESHOLD, range, Float.toString(value));
	}
	
	/** @return the IDD index of the radiation sensor, 0 for none */
	public int getSensor() { return getIntValue(IDD.RSET_SENSOR); }
	
	public void setSensor(int index) { setFieldValue(IDD.RSET_SENSOR, index); }
	
	public float getCoefficient() { return getFloatValue(IDD.RSET_COEFFICIENT); }
	
	public void setCoefficient(float value) { setFieldValue(IDD.RSET_COEFFICIENT, value); }
	
	/** A set without a sensor or without a first range is not in use. */
	public boolean isEmpty() {
		return getSensor() == 0 || getStopTime(0) == 0;
	}
	
	/** Clears the sensor and every range. */
	public void clear() {
		setSensor(0);
		ImageField field = fields.getField(IDD.RSET_START_TIME);
		int ranges = null == field ? 0 : field.getLength();
		for (int range = 0; range < ranges; range++)
			clear(range);
	}
	
	/** Clears the times and the threshold of one range. */
	public void clear(int range) {
		for (int index = IDD.RSET_START_TIME; index <= IDD.RSET_THRESHOLD; index++)
			setAt(index, range, 0L);
	}
	
	/**
	 * @return the threshold of the range holding the current time of day in the given zone, or 0
	 * when no range holds it
	 */
	public float getCurrentThreshold(TimeZone tz) {
		Calendar now = Calendar.getInstance(tz);
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		ImageField field = fields.getField(IDD.RSET_START_TIME);
		int ranges = null == field ? 0 : field.getLength();
		for (int range = 0; range < ranges; range++) {
			if (getStopTime(range) == 0) continue;
			if (minutes >= getStartTime(range) && minutes < getStopTime(range))
				return getThreshold(range);
		}
		return 0;
	}
	
	@Override
	public String getPath(Object... context) {
		return String.format("radiationSets[%d]", getPosition());
	}
	
	private int getIntAt(int index, int pos) {
		ImageField field = fields.getField(index);
		if (null == field || pos < 0 || pos >= field.getLength()) return 0;
		return field.getIntValueAt(pos);
	}
	
	private void setAt(int index, int pos, Object value) {
		ImageField field = fields.getField(index);
		if (null == field || pos < 0 || pos >= field.getLength()) return;
		field.setValueAt(pos, value);
		FieldNotifier.notify(field);
	}
}

package com.evreto.controllers.dream.model;

import com.evreto.commons.types.Units;

/**
 * An object that measures a single value: its current value in its units, the range it reads in
 * and the thresholds below and above which the value is out of bounds.
 */
public interface Measureable {
	
	public float getCurrentValue();
	
	/** @return false when the value could not be written */
	public boolean setCurrentValue(float value);
	
	public Units getUnits();
	
	public void setUnits(Units units);
	
	public float getMinimum();
	
	public void setMinimum(float value);
	
	public float getMaximum();
	
	public void setMaximum(float value);
	
	public float getLowThreshold();
	
	/** @return false when the threshold could not be written */
	public boolean setLowThreshold(float value);
	
	public float getHighThreshold();
	
	public boolean setHighThreshold(float value);
}

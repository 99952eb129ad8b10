/*
 * Wraps one RadiationSet so a table can edit its three time ranges, indexed 0 to 2, and its
 * min/max times. Each start/stop and min/max setter repairs its partner value after a change, so
 * that stop stays after start and max stays after min. Adjacent ranges are also chained: a range's
 * start becomes the previous range's stop. Setters call each other recursively, and the early
 * return on an unchanged value is what ends the cascade.
 */
package com.evreto.dream.console.views.plan.radiation;

import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.RadiationSet;

public class RsetAdapter {
	
	/**
	 * Can be replaced through setRset, so every call reads the set that is current at that moment.
	 */
	private RadiationSet rset;
	
	public RsetAdapter(RadiationSet rset) {
		this.rset = rset;
	}
	/**
	 * Ranges outside 0..2 read as 0 instead of reaching the set.
	 */
	public long getStartTime(int range) {
		return range >= 0 && range < 3 ? rset.getStartTime(range) : 0;
	}
	public void setStartTime(int range, long startTime) {
		if (rset.getStartTime(range) == startTime)
			return;
		rset.setStartTime(range, (int) startTime);
		// If the set did not store the value as given, for example a value beyond int range, no
		// neighbouring times are adjusted.
		if (rset.getStartTime(range) != startTime)
			return;
		
		// keep the stop time after the start time of this range
		if (rset.getStopTime(range) <= startTime || startTime == 0)
			setStopTime(range, startTime != 0 ? startTime + 1 : 0);

		// the previous range ends where this one starts
		if (range > 0) {
			setStopTime(range - 1, startTime);
		}
	}
	public long getStopTime(int range) {
		return range >= 0 && range < 3 ? rset.getStopTime(range) : 0;
	}
	public void setStopTime(int range, long stopTime) {
		if (rset.getStopTime(range) == stopTime)
			return;
		rset.setStopTime(range, (int) stopTime);
		if (rset.getStopTime(range) != stopTime)
			return;
		
		// keep the start time before the stop time of this range
		if (rset.getStartTime(range) >= stopTime || stopTime == 0)
			setStartTime(range, stopTime != 0 ? stopTime - 1 : 0);
		
		// the next range, if used, starts where this one ends
		if (range < 2 && getStartTime(range + 1) > 0) {
			setStartTime(range + 1, stopTime);
		}
	}

	public void addRange() {
	}
	public float getThreshold(int range) {
		return rset.getThreshold(range);
	}
	public void setThreshold(int range, float threshold) {
		rset.setThreshold(range, threshold);
	}
	public long getMinTime(int range) {
		return rset.getMinTime(range);
	}
	public void setMinTime(int range, long min) {
		if (getMinTime(range) == min)
			return;
		rset.setMinTime(range, (int)min);

		// A nonzero min below max needs no repair. Otherwise max becomes min+1, or 0 when min is
		// cleared.
		if (rset.getMaxTime(range) > min && min != 0)
			return;

		setMaxTime(range, (int)(min != 0 ? min + 1 : 0));
	}
	public void setMaxTime(int range, long max) {
		if (getMaxTime(range) == max)
			return;
		rset.setMaxTime(range, (int)max);
		// Mirrors setMinTime: a zero or too-small max pulls min down to max-1, or to 0.
		if (rset.getMinTime(range) < max && max != 0)
			return;
		
		setMinTime(range, (int)(max != 0 ? max - 1 : 0));
	}
	public long getMaxTime(int range) {
		return rset.getMaxTime(range);
	}
	public int getSensor() {
		return rset.getSensor();
	}
	/**
	 * A null id clears the whole set, not just one range.
	 */
	public void setSensor(ID id) {
		if (id != null) {
			rset.setSensor(id.getIddIndex());
		} else {
			rset.clear(); 
		}
	}
	public float getCoefficient(int range) {
		return rset.getCoefficient();
	}
	public void setCoefficient(float coeff) {
		rset.setCoefficient(coeff);
	}

	public RadiationSet getRset() {
		return rset;
	}
	public void setRset(RadiationSet rset) {
		this.rset = rset;
	}
	public void clear(int range) {
		rset.clear(range);
	}
	public boolean isValid() {
		// A set counts as valid when it has content. An empty set is valid only with no sensor and
		// no start or stop time in range 0.
		return !rset.isEmpty() || (rset.getSensor() == 0 && rset.getStartTime(0) == 0 && rset.getStopTime(0) == 0);
	}
}

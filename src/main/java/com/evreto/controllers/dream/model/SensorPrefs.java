package com.evreto.controllers.dream.model;

import java.io.Serializable;

/**
 * The user's settings of one sensor that the controller does not keep: its site name and its
 * alarm thresholds with their names. Thresholds are NaN while unset.
 */
public class SensorPrefs implements Serializable {
	
	private int index;
	private String site = "";
	private float lowThreshold = Float.NaN;
	private float highThreshold = Float.NaN;
	private String lowThresholdName;
	private String highThresholdName;
	
	public SensorPrefs(int index) {
		this.index = index;
	}
	
	/** @return the IDD index of the sensor */
	public int getIndex() { return index; }
	
	public String getSite() { return site; }
	public void setSite(String site) { this.site = site; }
	public float getLowThreshold() { return lowThreshold; }
	public void setLowThreshold(float value) { this.lowThreshold = value; }
	public float getHighThreshold() { return highThreshold; }
	public void setHighThreshold(float value) { this.highThreshold = value; }
	public String getLowThresholdName() { return lowThresholdName; }
	public void setLowThresholdName(String name) { this.lowThresholdName = name; }
	public String getHighThresholdName() { return highThresholdName; }
	public void setHighThresholdName(String name) { this.highThresholdName = name; }
}

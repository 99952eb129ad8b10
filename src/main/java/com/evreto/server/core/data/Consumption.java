package com.evreto.server.core.data;

import java.io.Serializable;

/**
 * The amount consumed in one time bucket, in total and per unit of area. Both values are read
 * scaled by the multiplier of the Consumptions holding the bucket.
 */
public class Consumption implements Serializable {

	private long fromTime;
	private long toTime;
	private float value;
	private float valuePerArea;
	private float multiplier = 1.0f;

	public Consumption(long fromTime, long toTime, float value, float valuePerArea) {
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.value = value;
		this.valuePerArea = valuePerArea;
	}

	public long getFromTime() { return fromTime; }

	public long getToTime() { return toTime; }

	public float getValue() { return value * multiplier; }

	public float getValuePerArea() { return valuePerArea * multiplier; }

	void setMultiplier(float multiplier) { this.multiplier = multiplier; }
}

/*
 * Identifies a sensor display configuration by the pair of a sensor type and an object type. Plain
 * sensors carry only a sensor type. The three meter kinds all share the FLOW sensor type and
 * differ by object type. Equality and hashing cover both fields, so two keys built from the same
 * pair compare equal and hash alike.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.types.SensorType;

public class SensorKey {
	private SensorType sensorType;
	private ObjectType objectType;
	
	/**
	 * Leaves the object type null, and null counts as a value of its own in equals and hashCode,
	 * so makeSensor(FLOW) never matches any of the meter keys below.
	 */
	public static SensorKey makeSensor(SensorType sensorType) {
		return new SensorKey(sensorType, null);
	}
	
	public static SensorKey makeWM() {
		return new SensorKey(SensorType.FLOW, ObjectType.WATERMETER);
	}

	public static SensorKey makeVWM() {
		return new SensorKey(SensorType.FLOW, ObjectType.VIRTWATERMETER);
	}

	public static SensorKey makeFM() {
		return new SensorKey(SensorType.FLOW, ObjectType.FERTMETER);
	}
	
	public SensorKey(SensorType sensorType, ObjectType objectType) {
		this.sensorType = sensorType;
		this.objectType = objectType;
	}
	

	public SensorType getSensorType() {
		return sensorType;
	}

	public ObjectType getObjectType() {
		return objectType;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((objectType == null) ? 0 : objectType.hashCode());
		result = prime * result + ((sensorType == null) ? 0 : sensorType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SensorKey other = (SensorKey) obj;
		// Both fields are compared by identity rather than equals, so two keys match only when
		// they hold the very same objects.
		if (objectType != other.objectType)
			return false;
		if (sensorType != other.sensorType)
			return false;
		return true;
	}
	
	
}

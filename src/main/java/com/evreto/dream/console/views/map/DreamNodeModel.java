package com.evreto.dream.console.views.map;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * The model behind a map node that shows a controller object: its state, its value and the
 * notifications ("StateUpdate", "SensorConfigUpdate", "ConstsUpdate") the node redraws on.
 */
public interface DreamNodeModel {

	/**
	 * The state of the object as the map shows it.
	 */
	public enum DreamObjectState {
		NORMAL, NOT_CONNECTED, COMM_ERROR, MEASUREMENT_ERROR, BURST
	}

	void updateObjectState();

	void updateSensorConfiguration();

	void updateConstants();

	void addPropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	StateAnimationVO getStateAnimation();

	float getCurrentValue();

	Collection<ID> getAssociatedObjects();

	ID getObjectId();

	Pair<Float, Float> getMinMax();

	Pair<Float, Float> getThresholds();

	DreamObjectState getState();
}

/*
 * Adapts the device object behind an ID into the values a map node displays: current value, range,
 * thresholds, animation and state. Each query looks the object up again through Context, so
 * results follow the latest device data. The update methods carry no data; they only fire property
 * change events so that registered listeners can refresh themselves.
 */
package com.evreto.dream.console.views.map;

import com.evreto.commons.types.ID;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.model.FertMeter;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.model.WaterMeter;
import com.evreto.controllers.dream.types.FertMeterState;
import com.evreto.controllers.dream.types.SensorState;
import com.evreto.controllers.dream.types.WaterMeterState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.server.core.DeviceObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;

/**
 * The default DreamNodeModel implementation.
 * 
 */
public class DefaultDreamNodeModel implements DreamNodeModel {
	
	/** The object id. */
	private ID id;
	
	/** The property change support. */
	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	
	/**
	 * Constructs a new DefaultDreamNodeModel.
	 */
	public DefaultDreamNodeModel() {
	}
	
	/**
	 * Constructs a new DefaultDreamNodeModel.
	 * @param id The object's ID.
	 */
	public DefaultDreamNodeModel(ID id) {
		this.id = id;
	}
	
	/**
	 * Gets the ID.
	 * @return The ID.
	 */
	public ID getID() {
		return id;
	}

	@Override
	public void updateObjectState() {
		// Old and new values are both null. PropertyChangeSupport skips an event only when the old
		// and new values are equal and non-null, so this event is always delivered.
		support.firePropertyChange("StateUpdate", null, null);
	}
	
	@Override
	public void updateSensorConfiguration() {
		support.firePropertyChange("SensorConfigUpdate", null, null);		
	}
	
	@Override
	public void updateConstants() {
		support.firePropertyChange("ConstsUpdate", null, null);				
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// The duplicate check means a listener added twice is notified once per update. A single
		// remove call then unregisters it.
		if (!Arrays.asList(support.getPropertyChangeListeners()).contains(listener))
			support.addPropertyChangeListener(listener);
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	
	@Override
	public StateAnimationVO getStateAnimation() {
		DeviceObject object = Context.getObject(id);
		return StateAnimationMap.getInstance().getStateAnimation(object);
	}

	
	/**
	 * Sensors report their measured value, while water, virtual water and fertilizer meters report
	 * their current flow.
	 */
	@Override
	public float getCurrentValue() {
		DeviceObject object = Context.getObject(id);
		// A missing object, or a type not handled by the switch, yields 0.
		if (object == null)
			return 0;
		
		switch (id.getType()) {
		case SENSOR:
			Sensor sensor = (Sensor)object;
			return sensor.getCurrentValue(); 
							
		case WATERMETER:
			WaterMeter wm = (WaterMeter)object;
			return wm.getCurrentFlow();
			
		case VIRTWATERMETER:
			VirtualWaterMeter vm = (VirtualWaterMeter)object;
			return vm.getCurrentFlow();
			
		case FERTMETER:
			FertMeter fm = (FertMeter)object;
			return fm.getCurrentFlow();
		}

		return 0;
	}	

	
	@Override
	public Collection<ID> getAssociatedObjects() {
		return null;
	}

	
	@Override
	public ID getObjectId() {
		return id;
	}

	
	@Override
	public Pair<Float, Float> getMinMax() {
		// The object is fetched before the switch, but sensors never use it. Their range comes
		// from signal ranges looked up by ID, even when the object is missing.
		DeviceObject object = Context.getObject(id);	
		
		switch (id.getType()) {
		case SENSOR:
			return Helper.getSignalRanges(id);			
							
		case WATERMETER:
			// A missing meter breaks out of the switch to the NaN pair, the same result returned
			// for unhandled types.
			if (object == null)
				break;
			WaterMeter wm = (WaterMeter)object;
			return new Pair<>(wm.getMinFlow(), wm.getMaxFlow());
			
		case VIRTWATERMETER:
			if (object == null)
				break;
			VirtualWaterMeter vm = (VirtualWaterMeter)object;
			return new Pair<>(vm.getMinFlow(), vm.getMaxFlow());
			
		case FERTMETER:
			if (object == null)
				break;
			FertMeter fm = (FertMeter)object;
			return new Pair<>(fm.getMinFlow(), fm.getMaxFlow());
		}

		// NaN marks an unknown range; for example, any comparison such as value < min is false
		// against NaN.
		return new Pair<>(Float.NaN, Float.NaN);
	}	

	@Override
	public Pair<Float, Float> getThresholds() {
		return Helper.getSignalThresholds(id);
	}
	
	
	@Override
	public DreamObjectState getState() {
		
		DeviceObject object = Context.getObject(id);
		// A missing object is reported as NOT_CONNECTED before the type is examined.
		if (object == null)
			return DreamObjectState.NOT_CONNECTED;
		
		switch (id.getType()) {
		case SENSOR: {
			Sensor sensor = (Sensor)object;
			SensorState sensorState = sensor.getState();
			// Sensor states other than the three error states map to NORMAL.
			if (sensorState == SensorState.MEASUREMENT_ERROR)
				return DreamObjectState.MEASUREMENT_ERROR;
			else if (sensorState == SensorState.COMM_ERROR)
				return DreamObjectState.COMM_ERROR;
			else if (sensorState == SensorState.NOT_CONNECTED)
				return DreamObjectState.NOT_CONNECTED;
			else
				return DreamObjectState.NORMAL;
		}
							
		case WATERMETER: {
			WaterMeter wm = (WaterMeter)object;
			WaterMeterState wmState = wm.getState();
			if (wmState == WaterMeterState.COMM_ERROR)
				return DreamObjectState.COMM_ERROR;
			else if (wmState == WaterMeterState.NOT_CONNECTED)
				return DreamObjectState.NOT_CONNECTED;
			else if (wmState == WaterMeterState.BURST)
				return DreamObjectState.BURST;
			else
				return DreamObjectState.NORMAL;
		}
		
		case VIRTWATERMETER:
			// Virtual water meters have no state mapping and always read NORMAL once found.
			return DreamObjectState.NORMAL;
			
		case FERTMETER: {
			FertMeter fm = (FertMeter)object;
			FertMeterState fmState = fm.getState();
			if (fmState == FertMeterState.COMM_ERROR)
				return DreamObjectState.COMM_ERROR;
			else if (fmState == FertMeterState.NOT_CONNECTED)
				return DreamObjectState.NOT_CONNECTED;
			else
				return DreamObjectState.NORMAL;
		}
		default:
			return DreamObjectState.NORMAL;
		}

	}	
	
	
}

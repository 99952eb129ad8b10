/*
 * Drives a fixed set of gauges, one per sensor type, from the sensors of the current target's
 * Davis station. On activation, on a target change, or on an image reload of the current target,
 * it disables every gauge, loads the station and fills each gauge that has a matching sensor.
 * Gauges without a matching sensor stay disabled. Later WEATHER_STATUS updates refresh only the
 * gauge of the sensor that changed.
 */
package com.evreto.dream.console.views.weather;

import com.google.common.collect.Maps;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.Davis;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.ConsoleModel;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.events.StateUpdateEvent;

import eu.hansolo.steelseries.gauges.AbstractGauge;
import eu.hansolo.steelseries.gauges.LinearBargraph;
import eu.hansolo.steelseries.gauges.Radial;

import java.util.Map;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class WeatherSensorsModel implements ConsoleModel {
	private Davis station;
	/**
	 * Supplied by the caller; a sensor whose type has no entry is skipped, because updateGauge
	 * returns on a null gauge.
	 */
	private Map<SensorType, AbstractGauge> gauges = Maps.newHashMap();
	
	private Localizer i18n = Context.getBean(Localizer.class);
	private Logger log = Logger.getLogger(getClass());
	
	public WeatherSensorsModel(final Map<SensorType, AbstractGauge> gauges) {
		this.gauges = gauges;
	}
	
	@Override
	public void activate(boolean activate) {
		if (activate) {
			AnnotationProcessor.process(this);
			handleTargetSelection("", Context.getCurrentTarget());
		} else { 
			AnnotationProcessor.unprocess(this);
		}
	}

	/**
	 * Not used by this model.
	 */
	@Override
	public int getObjectRow(ID oid) {
		return -1;
	}
	
	
	@Override
	@EventTopicSubscriber(topic="WEATHER_STATUS")
	public void handleStateUpdate(String topic, Object o) {
		// Updates are ignored until handleTargetSelection has loaded a station.
		if (!(o instanceof StateUpdateEvent) || station == null) return;
		
		final StateUpdateEvent event = (StateUpdateEvent)o;
		ID id = event.getObjectID();
		if (id == null || !id.isTypeOf(ObjectType.SENSOR)) return;
		
		final Sensor sensor = station.getSensor(id);
		if (sensor == null) return;
		
		final AbstractGauge gauge = gauges.get(sensor.getType());
		
		updateGauge(gauge, sensor);
	}
	
	@Override
	@EventTopicPatternSubscriber(topicPattern="CHANGE_TARGET|IMAGE_RELOADED")
	public void handleTargetSelection(String topic, ID deviceID) {
		// Image reloads of other devices are ignored; CHANGE_TARGET, and the empty topic passed by
		// activate, always cause a reload.
		if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(deviceID)) return;
		
		for(AbstractGauge gauge:gauges.values()) {
			gauge.setEnabled(false);
		}
		
		// If no station is found, all gauges stay disabled and later state updates are dropped.
		station = Context.getImageHelper().getDavis(deviceID);
		if (station == null) return;
		
		for(SensorType type:gauges.keySet()) {
			AbstractGauge gauge = gauges.get(type);
			Sensor sensor = station.getSensor(type);
			updateGauge(gauge, sensor);
		}
	}
	
	private void updateGauge(final AbstractGauge gauge, final Sensor sensor) {
		if (sensor == null || gauge == null) return;
		
		try {
			// NaN limits and a NaN value become 0, then the range is widened to include the
			// current value. Example: min NaN, max NaN and current 12.5 give a range of 0 to 12.5.
			float min = sensor.getMinimum(); if (Float.isNaN(min)) min = 0;
			float max = sensor.getMaximum(); if (Float.isNaN(max)) max = 0;
			float cur = sensor.getCurrentValue(); if(Float.isNaN(cur)) cur = 0;
			
			if (cur < min) min = cur;
			if (cur > max) max = cur;
			// A zero-width range is made one unit wide; readings that are all zero give a range of
			// 0 to 1.
			if (min == max) max = min+1;
			
			gauge.setEnabled(true);
			gauge.setUnitString(i18n.denum(sensor.getUnits()));
			gauge.setTitle(i18n.denum(sensor.getType()));
			gauge.setMinValue(min);
			gauge.setMaxValue(max);
			gauge.setValue(cur);
			
			if (gauge instanceof Radial) 
				((Radial)gauge).setLcdUnitString(i18n.denum(sensor.getUnits()));
			
			if (gauge instanceof LinearBargraph) 
				((LinearBargraph)gauge).setLcdUnitString(i18n.denum(sensor.getUnits()));
				
		} catch (Exception e) {
			// Errors are logged per gauge, so one failing sensor does not stop the loop in
			// handleTargetSelection.
			log.error(e.getMessage(), e);
		}
	}
	
}

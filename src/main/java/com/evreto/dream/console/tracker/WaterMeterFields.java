/*
 * Registers the water meter container's fields with a FieldRegistry. These are three editable
 * settings, a card setting shown through a converter found by the "CardType" context that carries
 * the device ID, two read-only integers, and a read-only state. The inner handler turns the
 * state's raw integer into a WaterMeterState. No fields depend on one particular object, so
 * registerDynamicFields adds nothing.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.WaterMeterState;

public class WaterMeterFields implements FieldContainer {

	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	public void registerFields(FieldRegistry registry, ID did) {
		// register settings
		registry.registerField(IDD.CONTAINER_WM, IDD.WM_DAQ_RATE, DaqRate.class, new DreamValueHandlers.DaqRateHandler());
		registry.registerField(IDD.CONTAINER_WM, IDD.WM_RATIO, Float.class);
		registry.registerField(IDD.CONTAINER_WM, IDD.WM_ACCUMULATION, Float.class);
		
		registry.registerField(IDD.CONTAINER_WM, IDD.WM_CARD, new ConverterContext("CardType", did), null, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_WM, IDD.WM_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_WM, IDD.WM_OUT, Integer.class);
		
		// register statuses
		registry.registerReadOnlyField(IDD.CONTAINER_WM, IDD.WM_STATE, WaterMeterState.class, new StateHandler());
	}
	
	/**
	 * Turns the field's raw integer into a WaterMeterState through fromIDD, so the status is shown
	 * as an enum value rather than a number.
	 */
	class StateHandler extends ReadOnlyValueHandler {
		public Object getValue(ImageField field) {
			return WaterMeterState.fromIDD(field.getIntValue());
		}
	};
}

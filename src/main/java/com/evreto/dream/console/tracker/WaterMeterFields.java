package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.WaterMeterState;

/**
 * Registers group 6 fields. Status 103 is read-only and decoded by StateHandler; the other fields
 * use the registry's default handling for their declared type.
 */
public class WaterMeterFields implements FieldContainer {

	/**
	 * Registers nothing for individual objects.
	 */
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	public void registerFields(FieldRegistry registry, ID did) {
		// register settings
		registry.registerField(6, 107, DaqRate.class, new DreamValueHandlers.DaqRateHandler());
		registry.registerField(6, 100, Float.class);
		registry.registerField(6, 104, Float.class);
		
		registry.registerField(6, 201, new ConverterContext("CardType", did), null, Integer.class);
		registry.registerReadOnlyField(6, 202, Integer.class);
		registry.registerReadOnlyField(6, 204, Integer.class);
		
		// register statuses
		registry.registerReadOnlyField(6, 103, WaterMeterState.class, new StateHandler());
	}
	
	class StateHandler extends ReadOnlyValueHandler {
		public Object getValue(ImageField field) {
			// Turns the field's raw integer into a WaterMeterState; what an unknown code gives
			// depends on fromIDD.
			return WaterMeterState.fromIDD(field.getIntValue());
		}
	};
}

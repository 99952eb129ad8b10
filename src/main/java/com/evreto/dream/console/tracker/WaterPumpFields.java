package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.WaterPumpState;

/**
 * Registers group 8 fields. Status 100 is decoded into a WaterPumpState; 102 and 103 are read-only
 * longs.
 */
public class WaterPumpFields implements FieldContainer {

	/**
	 * Registers nothing for individual objects.
	 */
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	public void registerFields(FieldRegistry registry, ID did) {
		// register statuses
		registry.registerReadOnlyField(8, 100, WaterPumpState.class, new WaterPumpStateHandler() );
		registry.registerReadOnlyField(8, 102,Long.class);
		registry.registerReadOnlyField(8, 103, Long.class);
		
		// register settings
		registry.registerField(8, 201,new ConverterContext("CardType", did), null, Integer.class, true);
		registry.registerReadOnlyField(8, 202, Integer.class);
		registry.registerReadOnlyField(8, 203,	Integer.class);
	}

	class WaterPumpStateHandler extends ReadOnlyValueHandler {
		public Object getValue(ImageField field) {
			// Turns the field's raw integer into a WaterPumpState through fromIDD.
			return WaterPumpState.fromIDD(field.getIntValue());
		}
	}
}

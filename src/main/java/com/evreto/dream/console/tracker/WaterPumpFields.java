/*
 * Registers the pump container's fields. These are a read-only state that the inner handler maps
 * to WaterPumpState, read-only source index and position held as Long, read-only RTU and output
 * numbers, and an editable card field shown through the "CardType" converter context holding the
 * device ID. None of them depend on one particular object, so registerDynamicFields is empty.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.WaterPumpState;

public class WaterPumpFields implements FieldContainer {

	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	public void registerFields(FieldRegistry registry, ID did) {
		// register statuses
		registry.registerReadOnlyField(IDD.CONTAINER_PUMP, IDD.PUMP_STATE, WaterPumpState.class, new WaterPumpStateHandler() );
		registry.registerReadOnlyField(IDD.CONTAINER_PUMP, IDD.PUMP_SOURCE_INDEX,Long.class);
		registry.registerReadOnlyField(IDD.CONTAINER_PUMP, IDD.PUMP_POSITION_IN_SOURCE, Long.class);
		
		// register settings
		registry.registerField(IDD.CONTAINER_PUMP, IDD.PUMP_CARD,new ConverterContext("CardType", did), null, Integer.class, true);
		registry.registerReadOnlyField(IDD.CONTAINER_PUMP, IDD.PUMP_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_PUMP, IDD.PUMP_OUT,	Integer.class);
	}

	/**
	 * Converts the stored integer with WaterPumpState.fromIDD, so the pump status is displayed as
	 * an enum value.
	 */
	class WaterPumpStateHandler extends ReadOnlyValueHandler {
		public Object getValue(ImageField field) {
			return WaterPumpState.fromIDD(field.getIntValue());
		}
	}
}

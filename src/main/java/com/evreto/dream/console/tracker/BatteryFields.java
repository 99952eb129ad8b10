/*
 * Registers the CONTAINER_BATTERY fields as read-only: the state is mapped from its int through
 * BatteryStateHandler, and the voltage is shown as a Float. registerDynamicFields adds nothing.
 */
package com.evreto.dream.console.tracker;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.BatteryState;

public class BatteryFields implements FieldContainer {

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerReadOnlyField(IDD.CONTAINER_BATTERY, IDD.BATTERY_STATE, BatteryState.class, new BatteryStateHandler());

		registry.registerReadOnlyField(IDD.CONTAINER_BATTERY, IDD.BATTERY_VOLTAGE, Float.class);
	}

	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {

	}

	/**
	 * A non-static inner class, so each instance is tied to the BatteryFields that created it.
	 */
	class BatteryStateHandler extends ReadOnlyValueHandler {
		@Override
		public Object getValue(ImageField field) {
			return BatteryState.fromIDD(field.getIntValue());
		}
	}
}

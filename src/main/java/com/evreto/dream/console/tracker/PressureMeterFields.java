/*
 * Registers the pressure meter container's fields. The card goes through the "CardType" converter
 * context carrying the device ID, and the RTU and input numbers are read-only integers. The state
 * is read-only and decoded into InputState, and the pressure level is a read-only float. Nothing
 * is registered per object.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.InputState;

public class PressureMeterFields implements FieldContainer {

	@Override
	public void registerDynamicFields(final FieldRegistry registry, final ID oid) {
	}

	@Override
	public void registerFields(final FieldRegistry registry, final ID did) {
		registry.registerField(
				IDD.CONTAINER_PM, IDD.PM_CARD, new ConverterContext("CardType", did), null,
				Integer.class, true);
		registry.registerReadOnlyField(
				IDD.CONTAINER_PM, IDD.PM_RTU, Integer.class);
		registry.registerReadOnlyField(
				IDD.CONTAINER_PM, IDD.PM_INPUT, Integer.class);
		registry.registerReadOnlyField(
				IDD.CONTAINER_PM, IDD.PM_STATE, InputState.class, new ReadOnlyValueHandler() {
					@Override
					public Object getValue(ImageField ifield) {
						// The stored integer is decoded again on every read.
						return InputState.fromIDD(ifield.getIntValue());
					}
				});
		registry.registerReadOnlyField(
				IDD.CONTAINER_PM, IDD.PM_LEVEL, Float.class);
	}

}

package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.InputState;

/**
 * Registers the grid fields for pressure meters. Every field except card type is read-only.
 */
public class PressureMeterFields implements FieldContainer {

	@Override
	public void registerDynamicFields(final FieldRegistry registry, final ID oid) {
	}

	@Override
	public void registerFields(final FieldRegistry registry, final ID did) {
		// The converter context carries the device ID.
		registry.registerField(
				22, 201, new ConverterContext("CardType", did), null,
				Integer.class, true);
		registry.registerReadOnlyField(
				22, 202, Integer.class);
		registry.registerReadOnlyField(
				22, 204, Integer.class);
		// The raw int is shown as an InputState and never written back.
		registry.registerReadOnlyField(
				22, 100, InputState.class, new ReadOnlyValueHandler() {
					@Override
					public Object getValue(ImageField ifield) {
						return InputState.fromIDD(ifield.getIntValue());
					}
				});
		registry.registerReadOnlyField(
				22, 103, Float.class);
	}

}

package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.InputState;

/**
 * Registers everything under 35: state 100 decoded into InputState, card type 201, and read-only
 * 202 and 204 (not 203).
 */
public class ContactFields implements FieldContainer {

	/**
	 * Nothing is registered per object.
	 */
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {

	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerReadOnlyField(35, 100, InputState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField field) {
				return InputState.fromIDD(field.getIntValue());
			}
		});

		registry.registerField(35, 201, new ConverterContext("CardType", did), null, Integer.class);
		registry.registerReadOnlyField(35, 202, Integer.class);
		registry.registerReadOnlyField(35, 204, Integer.class);
	}

}

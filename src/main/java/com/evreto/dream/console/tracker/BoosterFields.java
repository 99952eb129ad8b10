package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.BoosterState;

/**
 * Registers everything under 19: card type 201 edited through the CardType converter, 202 and 203
 * read-only, 100 decoded into BoosterState.
 */
public class BoosterFields implements FieldContainer {

	/**
	 * Nothing is registered per object.
	 */
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {

	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerField(19, 201, new ConverterContext("CardType", did), null, Integer.class);

		registry.registerReadOnlyField(19, 202, Integer.class);
		registry.registerReadOnlyField(19, 203, Integer.class);

		registry.registerReadOnlyField(19, 100, BoosterState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField field) {
				return BoosterState.fromIDD(field.getIntValue());
			}
		});
	}

}

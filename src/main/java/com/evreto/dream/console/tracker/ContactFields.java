/*
 * Tells a FieldRegistry how each field of IDD.CONTAINER_CONTACT is typed and edited for one device
 * ID: a read-only state decoded into InputState, an editable card type and two read-only Integer
 * values. registerDynamicFields adds nothing.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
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
		registry.registerReadOnlyField(IDD.CONTAINER_CONTACT, IDD.CONTACT_STATE, InputState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField field) {
				return InputState.fromIDD(field.getIntValue());
			}
		});

		// The card type is the only editable field here, and its CardType context carries did.
		registry.registerField(IDD.CONTAINER_CONTACT, IDD.CONTACT_CARD, new ConverterContext("CardType", did), null, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_CONTACT, IDD.CONTACT_RTU, Integer.class);
		// CONTACT_INP takes the place the sibling containers give to an _OUT constant.
		registry.registerReadOnlyField(IDD.CONTAINER_CONTACT, IDD.CONTACT_INP, Integer.class);
	}

}

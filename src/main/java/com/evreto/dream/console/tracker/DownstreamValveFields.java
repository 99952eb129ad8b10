/*
 * Tells a FieldRegistry how each field of IDD.CONTAINER_DS is typed and edited for one device ID:
 * an editable card type, two read-only Integer values and a read-only state decoded into
 * DownstreamValveState. registerDynamicFields adds nothing.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.DownstreamValveState;

/**
 * Registers everything under 14: card type 201 edited through the CardType converter, 202 and 203
 * read-only, 100 decoded into DownstreamValveState.
 */
public class DownstreamValveFields implements FieldContainer {
	
	/**
	 * Nothing is registered per object.
	 */
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
		
	}
	
	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		// The device ID is the ConverterContext's user object, so the CardType converter receives
		// this device's ID.
		registry.registerField(IDD.CONTAINER_DS, IDD.DS_CARD, new ConverterContext("CardType", did), null, Integer.class);
		
		registry.registerReadOnlyField(IDD.CONTAINER_DS, IDD.DS_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_DS, IDD.DS_OUT, Integer.class);
		
		registry.registerReadOnlyField(IDD.CONTAINER_DS, IDD.DS_STATE, DownstreamValveState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField field) {
				// Decoded again from the field's current int on each read.
				return DownstreamValveState.fromIDD(field.getIntValue());
			}
		});
	}
	
}

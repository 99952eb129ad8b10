/*
 * Registers FILTER container fields: the card field, read-only and shown through the device-bound
 * "CardType" converter, read-only RTU and output numbers, and a read-only state decoded into
 * FilterState.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FilterState;

public class FilterFields implements FieldContainer {
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerField(IDD.CONTAINER_FILTER, IDD.FILTER_CARD, new ConverterContext("CardType", did), null, Integer.class, true);
		registry.registerReadOnlyField(IDD.CONTAINER_FILTER, IDD.FILTER_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_FILTER, IDD.FILTER_OUT, Integer.class);

		// The enum overload registers FilterState's converter and this handler, whose getValue
		// turns the stored integer into a FilterState via fromIDD.
		registry.registerReadOnlyField(IDD.CONTAINER_FILTER, IDD.FILTER_STATE, FilterState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField imageField) {
				return FilterState.fromIDD(imageField.getIntValue());
			}
		});
	}
}

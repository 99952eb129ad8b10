/*
 * Registers FM container fields: the card field, read-only and shown via the device-bound
 * "CardType" converter, read-only RTU and input numbers, and a state decoded from its integer into
 * FertMeterState.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FertMeterState;

public class FertMeterFields implements FieldContainer {
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerField(IDD.CONTAINER_FM, IDD.FM_CARD, new ConverterContext("CardType", did), null, Integer.class, true);
		registry.registerReadOnlyField(IDD.CONTAINER_FM, IDD.FM_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_FM, IDD.FM_INP, Integer.class);

		// The enum overload registers FertMeterState's converter and handler before adding the
		// read-only field.
		registry.registerReadOnlyField(IDD.CONTAINER_FM, IDD.FM_STATE, FertMeterState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField imageField) {
				return FertMeterState.fromIDD(imageField.getIntValue());
			}
		});
	}
}

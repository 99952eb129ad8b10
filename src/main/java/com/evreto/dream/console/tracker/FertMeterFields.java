package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.FertMeterState;

/**
 * Fields of container 18. It has no per-object fields.
 */
public class FertMeterFields implements FieldContainer {
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		// The device ID lets the "CardType" converter look up the interface in this device's
		// image.
		registry.registerField(18, 201, new ConverterContext("CardType", did), null, Integer.class, true);
		registry.registerReadOnlyField(18, 202, Integer.class);
		registry.registerReadOnlyField(18, 204, Integer.class);

		// The meter state at index 101 is read-only and mapped with FertMeterState.fromIDD.
		registry.registerReadOnlyField(18, 101, FertMeterState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField imageField) {
				return FertMeterState.fromIDD(imageField.getIntValue());
			}
		});
	}
}

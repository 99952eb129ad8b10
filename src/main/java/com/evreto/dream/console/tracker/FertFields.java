package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.FertilizerState;

/**
 * Fields of container 17. The Float and Long fields get the "_LEFT" editors.
 */
public class FertFields implements FieldContainer {
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerField(17, 102, Float.class);
		registry.registerField(17, 104, Float.class);
		registry.registerField(17, 103, Long.class);
		// DaqRate edits go through DaqRateHandler, which saves the field immediately.
		registry.registerField(17, 110, DaqRate.class, new DreamValueHandlers.DaqRateHandler());
		// Read-only. The index is shown as a card type, and the device ID is passed so the
		// converter can find the device image.
		registry.registerField(17, 201, new ConverterContext("CardType", did), null, Integer.class, true);
		registry.registerReadOnlyField(17, 202, Integer.class);
		registry.registerReadOnlyField(17, 203, Integer.class);

		// The state is read-only and mapped with FertilizerState.fromIDD.
		registry.registerReadOnlyField(17, 100, FertilizerState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField imageField) {
				return FertilizerState.fromIDD(imageField.getIntValue());
			}
		});
	}
}

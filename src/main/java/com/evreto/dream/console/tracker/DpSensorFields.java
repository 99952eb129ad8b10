package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.DpSensorState;

/**
 * Fields of container 15. It has no per-object fields, so registerDynamicFields stays empty.
 */
public class DpSensorFields implements FieldContainer {
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerField(15, 201, new ConverterContext("CardType", did), null, Integer.class, true);
		registry.registerReadOnlyField(15, 202, Integer.class);
		registry.registerReadOnlyField(15, 204, Integer.class);

		// The state is read-only. The stored int is mapped with DpSensorState.fromIDD, so no
		// editor is offered.
		registry.registerReadOnlyField(15, 100, DpSensorState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField imageField) {
				return DpSensorState.fromIDD(imageField.getIntValue());
			}
		});
	}
}

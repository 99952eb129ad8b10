/*
 * Registers display metadata for the fields of the DP container in a FieldRegistry: a card field
 * shown through the "CardType" converter bound to the device ID, read-only RTU and input numbers,
 * and a read-only state field decoded into DpSensorState.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.DpSensorState;

public class DpSensorFields implements FieldContainer {
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		// The final true makes the card field read-only, and the null editor context means it gets
		// no cell editor.
		registry.registerField(IDD.CONTAINER_DP, IDD.DP_CARD, new ConverterContext("CardType", did), null, Integer.class, true);
		registry.registerReadOnlyField(IDD.CONTAINER_DP, IDD.DP_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_DP, IDD.DP_INP, Integer.class);

		// This enum overload also registers DpSensorState's converter before the field is added.
		registry.registerReadOnlyField(IDD.CONTAINER_DP, IDD.DP_STATE, DpSensorState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField imageField) {
				return DpSensorState.fromIDD(imageField.getIntValue());
			}
		});
	}
}

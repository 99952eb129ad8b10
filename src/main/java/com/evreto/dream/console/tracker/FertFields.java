/*
 * Registers FERT container fields: accumulation, ratio and shortest pulse as plain editable Float
 * and Long fields, and an editable DAQ rate handled by DaqRateHandler. It also adds a card field
 * shown through the device-bound "CardType" converter but read-only, read-only RTU and output
 * numbers, and a read-only state decoded into FertilizerState.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FertilizerState;

public class FertFields implements FieldContainer {
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerField(IDD.CONTAINER_FERT, IDD.FERT_ACCUMULATION, Float.class);
		registry.registerField(IDD.CONTAINER_FERT, IDD.FERT_RATIO, Float.class);
		registry.registerField(IDD.CONTAINER_FERT, IDD.FERT_SHORTEST_PULSE, Long.class);
		// This overload also registers DaqRate's converter and combo-box editor and links
		// DaqRateHandler to the DaqRate class in the shared handler registry.
		registry.registerField(IDD.CONTAINER_FERT, IDD.FERT_DAQ_RATE, DaqRate.class, new DreamValueHandlers.DaqRateHandler());
		// The final true makes the card field read-only; the null editor leaves it without an
		// editor context.
		registry.registerField(IDD.CONTAINER_FERT, IDD.FERT_CARD, new ConverterContext("CardType", did), null, Integer.class, true);
		registry.registerReadOnlyField(IDD.CONTAINER_FERT, IDD.FERT_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_FERT, IDD.FERT_OUT, Integer.class);

		registry.registerReadOnlyField(IDD.CONTAINER_FERT, IDD.FERT_STATE, FertilizerState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField imageField) {
				return FertilizerState.fromIDD(imageField.getIntValue());
			}
		});
	}
}

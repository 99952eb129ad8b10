/*
 * Registers virtual water meter fields for the tracker table. Mode and action are decoded from
 * stored integers by read-only handlers, the rate goes through a shared handler, and ratio,
 * accumulation and flow are plain floats. The formula is registered per object, because its
 * converter builds the displayed text from the whole meter named by the object ID in its context
 * rather than from the field's own value. registerFields adds that converter under the Formula
 * context.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.controllers.dream.types.VwmAction;
import com.evreto.controllers.dream.types.VwmMode;
import com.evreto.dream.console.context.Context;

public class VirtualWaterMeterFields implements FieldContainer {

	class FormulaConverter extends OneWayConverter {

		@Override
		public String toString(Object object, ConverterContext context) {
			// The object ID must be the context's user object; anything else throws.
			if (context.getUserObject() == null || !(context.getUserObject() instanceof ID)) {
				throw new IllegalArgumentException("invalid user object");
			}
			return Context.getImageHelper().makeVirtualWatermeterFormula((VirtualWaterMeter) Context.getObject((ID) context.getUserObject()));
		}
	}

	class VwmModeHandler extends ReadOnlyValueHandler {
		@Override
		public Object getValue(ImageField field) {
			return VwmMode.fromIDD(field.getIntValue());
		}
	}

	class VwmActionHandler extends ReadOnlyValueHandler {
		@Override
		public Object getValue(ImageField field) {
			return VwmAction.fromIDD(field.getIntValue());
		}
	}

	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
		// The object ID rides in the context so FormulaConverter can look up this meter.
		registry.registerField(IDD.CONTAINER_VWM, IDD.VWM_FORMULA, new ConverterContext("Formula", oid),
		        null, String.class, true);
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerField(IDD.CONTAINER_VWM, IDD.VWM_DAQ_RATE, DaqRate.class,
		        new DreamValueHandlers.DaqRateHandler());
		registry.registerField(IDD.CONTAINER_VWM, IDD.VWM_RATIO, Float.class);
		registry.registerField(IDD.CONTAINER_VWM, IDD.VWM_ACCUMULATION, Float.class);
		registry.registerField(IDD.CONTAINER_VWM, IDD.VWM_FLOW, Float.class);

		registry.registerField(IDD.CONTAINER_VWM, IDD.VWM_FUNC, VwmMode.class, new VwmModeHandler());
		registry.registerField(IDD.CONTAINER_VWM, IDD.VWM_RESPONSE, VwmAction.class,
		        new VwmActionHandler());

		ObjectConverterManager.registerConverter(String.class, new FormulaConverter(), new ConverterContext("Formula"));
	}
}

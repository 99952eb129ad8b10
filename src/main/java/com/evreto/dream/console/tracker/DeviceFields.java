package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.FreezeReason;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.YesNoConverter;

/**
 * Registers the device-level fields, all under 1; unlike the other containers shown, no card type
 * is registered.
 */
public class DeviceFields implements FieldContainer {
	
	@Override public void registerDynamicFields(FieldRegistry registry, ID oid) {}
	
	@Override public void registerFields(FieldRegistry registry, ID did) {
		// 268 is read-only and decoded into FreezeReason; 236 and 250 are writable enums with
		// their own handlers.
		registry.registerReadOnlyField(1, 268, FreezeReason.class, new DreamValueHandlers.FreezeReasonStateHandler());
		registry.registerField(1, 236, ValveDosageMode.class, new DreamValueHandlers.ValveDosageModeHandler());
		registry.registerField(1, 250, FertDosageMode.class, new DreamValueHandlers.FertDosageModeHandler());

		// Yes/no flags here are Boolean, whereas AlarmFields pairs the same converter with Long.
		registry.registerField(1, 150, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 151, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 152, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 153, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 154, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 155, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 156, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 157, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 158, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 159, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 160, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 161, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 162, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 163, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 164, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 165, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 166, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 167, YesNoConverter.CONTEXT, null, Boolean.class);
		// 168 is a plain Integer in the middle of the 150 to 182 flag run.
		registry.registerField(1, 168, Integer.class);
		registry.registerField(1, 169, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 170, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 171, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 172, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 173, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 174, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 175, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 176, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 177, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 178, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 179, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 180, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 181, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 182, YesNoConverter.CONTEXT, null, Boolean.class);
		// Numbers registered with only a type are edited as plain Long values with no converter.
		registry.registerField(1, 183, Long.class);
		registry.registerField(1, 184, Long.class);
		registry.registerField(1, 185, Long.class);
		registry.registerField(1, 186, YesNoConverter.CONTEXT, null, Boolean.class);
		// 187 is not registered.
		registry.registerField(1, 188, Long.class);
		registry.registerField(1, 189, Long.class);
		registry.registerField(1, 190, Long.class);
		registry.registerField(1, 191, Long.class);
		registry.registerField(1, 192, Long.class);
		registry.registerField(1, 193, Long.class);
		registry.registerField(1, 194, Long.class);
		registry.registerField(1, 195, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 199, Long.class);
		registry.registerField(1, 200, Long.class);
		registry.registerField(1, 201, Long.class);
		registry.registerField(1, 237, Long.class);
		registry.registerField(1, 290, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 291, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 284, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 239, Long.class);
		registry.registerField(1, 240, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 241, Long.class);
		registry.registerField(1, 247, Long.class);
		registry.registerField(1, 248, Long.class);
		registry.registerField(1, 253, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 254, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 255, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 256, Long.class);
		registry.registerField(1, 258, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 259, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 261, Long.class);
		registry.registerField(1, 262, Long.class);
		registry.registerField(1, 263, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 265, Long.class);
		registry.registerField(1, 266, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(1, 267, YesNoConverter.CONTEXT, null, Boolean.class);

		// 210, 245, 246 and 198 are timestamps in seconds, shown in the device's own time zone,
		// which is looked up from did for each field.
		registry.registerField(1, 210, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null, Long.class);
		registry.registerField(1, 245, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null, Long.class);
		registry.registerField(1, 246, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null, Long.class);
		registry.registerField(1, 198, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null, Long.class);

		// 212 to 235 inclusive: 24 yes/no flags.
		for (int field = 212; field <= 235; field++) {
			registry.registerField(1, field, YesNoConverter.CONTEXT, null, Boolean.class);
		}

		registry.registerField(1, 257, YesNoConverter.CONTEXT, null, Boolean.class);

		// 211 is read-only.
		registry.registerReadOnlyField(1, 211, Float.class);

		// 243 and 244 use the same handler type, but each gets its own instance.
		registry.registerField(1, 243, DaqRate.class, new DreamValueHandlers.DaqRateHandler());
		registry.registerField(1, 244, DaqRate.class, new DreamValueHandlers.DaqRateHandler());
	}
}

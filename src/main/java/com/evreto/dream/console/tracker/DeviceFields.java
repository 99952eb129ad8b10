/*
 * Describes every field of IDD.CONTAINER_DEVICE to a FieldRegistry, giving each a type and, where
 * needed, a converter context or value handler. All the work happens in registerFields for one
 * device ID, and registerDynamicFields adds nothing per object. Enum fields get their own
 * DreamValueHandlers instances, yes/no flags pair YesNoConverter.CONTEXT with Boolean, plain
 * numbers are registered with only Long, and four timestamps use a SecondsDateTime
 * ConverterContext carrying the device's time zone. One run of consecutive flag constants is
 * covered by a loop, and battery voltage is the only read-only value besides the freeze reason.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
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
	
	/**
	 * Ignores the object ID, so nothing in this container is registered per object.
	 */
	@Override public void registerDynamicFields(FieldRegistry registry, ID oid) {}
	
	/**
	 * Each call registers the whole set for one device; did is read only by the time-zone lookups
	 * for the four timestamp fields.
	 */
	@Override public void registerFields(FieldRegistry registry, ID did) {
		// 268 is read-only and decoded into FreezeReason; 236 and 250 are writable enums with
		// their own handlers.
		registry.registerReadOnlyField(IDD.CONTAINER_DEVICE, IDD.DREAM_FREEZE_REASON, FreezeReason.class, new DreamValueHandlers.FreezeReasonStateHandler());
		// Registered writable with an enum class and a handler but no converter context, so
		// ValveDosageMode values go through the handler.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_DOSAGE_MODE, ValveDosageMode.class, new DreamValueHandlers.ValveDosageModeHandler());
		// Gets its own FertDosageModeHandler instance, created at registration like the one above.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_DEFAULT_FERT_MODE, FertDosageMode.class, new DreamValueHandlers.FertDosageModeHandler());

		// Yes/no flags here are Boolean, whereas AlarmFields pairs the same converter with Long.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CYCLES, YesNoConverter.CONTEXT, null, Boolean.class);
		// Every flag line has the same shape, the shared YesNoConverter.CONTEXT, null and Boolean,
		// with only the field constant changing.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_PRIORITY, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CONDITIONS, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_UNNAMED_GROUPS, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_NAMED_GROUPS, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_TOGETHER, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_DOSAGE_PER_AREA, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_EVAPORATION_ENABLED, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_SPECIAL_WATER, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_SAME_VALVE, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_FERT_SETS, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_FERT_LIMITS, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_PARALLEL_PROG, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_HALT_FLOW, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_DP_FILL_CONTROL, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_FROST_PROTECTION, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_RAIN_DELAY, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_ALARM_SOUND, YesNoConverter.CONTEXT, null, Boolean.class);
		// 168 is a plain Integer in the middle of the 150 to 182 flag run.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_GRADUAL_DELAY, Integer.class);
		// The seven local flags, with suffixes VV, TT, TV, VT, PROP, TBULK and VBULK, are matched
		// in the same order by the seven DREAM_CENTRAL_FERT flags below, so a new suffix belongs
		// in both groups.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOCAL_FERT_VV, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOCALFERT_TT, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOCAL_FERT_TV, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOCAL_FERT_VT, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOCAL_FERT_PROP, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOCAL_FERT_TBULK, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOCAL_FERT_VBULK, YesNoConverter.CONTEXT, null, Boolean.class);
		// Start of the central group; each line pairs with the local flag of the same suffix
		// above.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CENTRAL_FERT_VV, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CENTRAL_FERT_TT, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CENTRAL_FERT_TV, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CENTRAL_FERT_VT, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CENTRAL_FERT_PROP, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CENTRAL_FERT_TBULK, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CENTRAL_FERT_VBULK, YesNoConverter.CONTEXT, null, Boolean.class);
		// Numbers registered with only a type are edited as plain Long values with no converter.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_AGITATOR_MODE, Long.class);
		// The agitator on and off values are Long, like the mode above them.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_AGITATOR_ON, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_AGITATOR_OFF, Long.class);
		// A Boolean flag sits between Long numbers here, so the type argument has to be read per
		// line rather than taken from its neighbours.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_WATER_PULSE_BEFORE, YesNoConverter.CONTEXT, null, Boolean.class);
		// 187 is not registered.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_RESET_TIME, Long.class);
		// From here to DREAM_TIME_ACC_ENABLED, Long numbers and Boolean flags alternate field by
		// field, with no handlers and no converter context other than YesNoConverter.CONTEXT.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_NO_PRESS_DELAY, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_FERT_LEAK_LIMIT, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_COMMON_FACTOR, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_MIN_FLOW_DIVIATION, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_MAX_FLOW_DIVIATION, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_FILL_TIME, Long.class);
		// A Boolean flag, whereas DREAM_AREA_UNITS a few lines down is a plain Long.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_USA_UNITS, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_EVAPORATION, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_NOM_FLOW_DEFAULT, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOGGER_SAMPLING, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_AREA_UNITS, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_USE_USER_DEFINED_ID, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_SPECIAL_WATER_ADD, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_DIFF_MAIN_VALVE_DELAY, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_PUMP_FAIL_DETECT, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_SMS_ENABLED, YesNoConverter.CONTEXT, null, Boolean.class);
		// The SMS flag above and this off period are separate fields, Boolean and Long, registered
		// one after the other.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_SMS_OFF_PERIOD, Long.class);
		// Both DREAM_RLIST values are plain Long numbers registered without a converter.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_RLIST_CURR_DAY, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_RLIST_SIZE, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LONG_GROUPS, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_SHOW_IO_COMM_ERRORS, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_SEQUENTIAL_FERT, YesNoConverter.CONTEXT, null, Boolean.class);
		// The delay comes before its enabled flag; the delay is Long and the flag Boolean.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_VALVE_CTRL_DELAY, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_VALVE_CTRL_ENABLED, YesNoConverter.CONTEXT, null, Boolean.class);
		// Another Boolean flag; DREAM_WATER_ACC_UNITS right after it is a Long.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_ACC_RADIATION_ENABLED, YesNoConverter.CONTEXT, null, Boolean.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_WATER_ACC_UNITS, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOG_HYST, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_COMM_LOG_ENABLED, YesNoConverter.CONTEXT, null, Boolean.class);
		// A second hysteresis value, Long like DREAM_LOG_HYST two lines up, with
		// DREAM_COMM_LOG_ENABLED between them.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_SENSORS_LOG_HYST, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_FLUSH_FROM_LAST, YesNoConverter.CONTEXT, null, Boolean.class);
		// Last flag of the mixed block before the timestamp fields.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_TIME_ACC_ENABLED, YesNoConverter.CONTEXT, null, Boolean.class);

		// 210, 245, 246 and 198 are timestamps in seconds, shown in the device's own time zone,
		// which is looked up from did for each field.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CURRENT_TIME, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null, Long.class);
		// All four timestamps share the SecondsDateTime converter name and Long storage, differing
		// only in the field constant.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_CONFIG_TIME, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_RESET_TIME2, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null, Long.class);
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LAST_CONF_TIME, new ConverterContext("SecondsDateTime", Context.getDeviceTimeZone(did)), null, Long.class);

		// 212 to 235 inclusive: 24 yes/no flags.
		for (int field = IDD.DREAM_ALARM_FROZEN; field <= IDD.DREAM_ALARM_FROST; field++) {
			// The loop needs the constants from DREAM_ALARM_FROZEN to DREAM_ALARM_FROST to be
			// ascending consecutive ints: every int between them is registered as a flag, even one
			// with no named constant, and if FROZEN were greater than FROST nothing would be
			// registered.
			registry.registerField(IDD.CONTAINER_DEVICE, field, YesNoConverter.CONTEXT, null, Boolean.class);
		}

		// Registered on its own line with the same flag arguments the loop uses.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_ALARM_DEAD_VALVE, YesNoConverter.CONTEXT, null, Boolean.class);

		// 211 is read-only.
		registry.registerReadOnlyField(IDD.CONTAINER_DEVICE, IDD.DREAM_BATTERY_VOLTAGE, Float.class);

		// 243 and 244 use the same handler type, but each gets its own instance.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOG_RATE_BAT, DaqRate.class, new DreamValueHandlers.DaqRateHandler());
		// Second DaqRate field, registered writable through its own handler just like
		// DREAM_LOG_RATE_BAT.
		registry.registerField(IDD.CONTAINER_DEVICE, IDD.DREAM_LOG_RATE_ACC, DaqRate.class, new DreamValueHandlers.DaqRateHandler());
	}
}

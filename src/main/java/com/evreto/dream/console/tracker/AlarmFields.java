/*
 * Registers the fields of the IDD.CONTAINER_AOUT container with a FieldRegistry. The card type is
 * editable through a "CardType" converter context bound to the given did. RTU and output numbers
 * are read-only integers, and the state is read-only, mapped from its stored int through
 * AlarmState.fromIDD. The mode is editable through AlarmModeHandler, and the remaining flags are
 * Long values shown through YesNoConverter. registerDynamicFields adds nothing.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.AlarmMode;
import com.evreto.controllers.dream.types.AlarmState;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.converters.YesNoConverter;

public class AlarmFields implements FieldContainer {

	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {

	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_CARD, new ConverterContext("CardType", did), null, Integer.class, true);

		registry.registerReadOnlyField(IDD.CONTAINER_AOUT, IDD.AOUT_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_AOUT, IDD.AOUT_OUT, Integer.class);

		// The handler only turns the raw int into an AlarmState for display; no setter is
		// supplied.
		registry.registerReadOnlyField(IDD.CONTAINER_AOUT, IDD.AOUT_STATE, AlarmState.class, new ReadOnlyValueHandler() {
			@Override
			public Object getValue(ImageField field) {
				return AlarmState.fromIDD(field.getIntValue());
			}
		});

		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_MODE, AlarmMode.class, new AlarmModeHandler());

		// Each flag is registered the same way, as a Long shown through the yes/no converter
		// context with no value handler.
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_NO_POWER, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_IO_COMM, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_SHORT, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_RTU_COMM, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_NO_PRESSURE, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_WATER_BURST, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_FERT_BURST, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_FILTER_LOOP, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_NO_FERT_FLOW, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_WATER_OVERFLOW, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_WATER_LOW_FLOW, YesNoConverter.CONTEXT, null, Long.class);
		registry.registerField(IDD.CONTAINER_AOUT, IDD.AOUT_PUMP_FAILURE, YesNoConverter.CONTEXT, null, Long.class);
	}

	/**
	 * Converts between AlarmMode and the field's int. setValue casts the incoming value, so
	 * anything other than a non-null AlarmMode fails there before anything is written.
	 */
	public static class AlarmModeHandler implements FieldValueHandler {

		@Override
		public void setValue(ImageField field, Object value) {
			// The field is updated before the save action is built, so the save carries the new
			// mode; each edit is saved at once rather than batched.
			field.setValue(((AlarmMode) value).toIDD());

			new SaveFieldsAction(field, null).execute();
		}

		@Override
		public Object getValue(ImageField field) {
			return AlarmMode.fromIDD(field.getIntValue());
		}

	}
}

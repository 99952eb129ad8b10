package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.MainValveMode;
import com.evreto.controllers.dream.types.MainValveState;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.converters.MinuteSecConverter;

/**
 * Registers the grid fields for main-valve objects.
 */
public class MainValveFields implements FieldContainer {

	@Override
	public void registerDynamicFields(final FieldRegistry registry, final ID oid) {
	}

	@Override
	public void registerFields(final FieldRegistry registry, final ID did) {
		// Card type uses a converter context that carries the device ID.
		registry.registerField(5, 201, new ConverterContext("CardType", did), null,
				Integer.class, true);
		registry.registerReadOnlyField(5, 202, Integer.class);
		registry.registerReadOnlyField(5, 203, Integer.class);
		registry.registerReadOnlyField(5, 103, MainValveState.class, new MainValveStateHandler());
		// Both mode fields write the mode's IDD int and save at once.
		registry.registerField(5, 100, MainValveMode.class, new MainValveModeHandler());
		registry.registerField(5, 104, MainValveMode.class, new MainValveModeHandler());
		registry.registerField(5, 101, MinuteSecConverter.CONTEXT, new EditorContext(
				"MS_LEFT"), Long.class);
		registry.registerField(5, 105, MinuteSecConverter.CONTEXT, new EditorContext(
				"MS_LEFT"), Long.class);
	}

	/**
	 * Read-only, so only getValue is supplied.
	 */
	class MainValveStateHandler extends ReadOnlyValueHandler {
		@Override
		public Object getValue(ImageField ifield) {
			return MainValveState.fromIDD(ifield.getIntValue());
		}
	}

	class MainValveModeHandler implements FieldValueHandler {
		@Override
		public void setValue(ImageField ifield, Object value) {
			// A value that is not a MainValveMode throws ClassCastException before anything is
			// written.
			ifield.setValue(((MainValveMode) value).toIDD());
			new SaveFieldsAction(ifield, null).execute();
		}

		@Override
		public Object getValue(ImageField ifield) {
			return MainValveMode.fromIDD(ifield.getIntValue());
		}
	}
}

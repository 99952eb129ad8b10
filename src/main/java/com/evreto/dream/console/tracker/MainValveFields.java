/*
 * Registers the main valve container's fields. The card uses a converter context carrying the
 * device ID, the RTU and output numbers are read-only integers, and the state is a read-only enum.
 * The open and close modes are editable MainValveMode values, and the open and close delays use a
 * minutes-seconds converter and editor. Mode edits are stored as their integer encoding and saved
 * at once; reads decode the stored integer back into the enum. No per-object fields exist, so
 * registerDynamicFields is empty.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.MainValveMode;
import com.evreto.controllers.dream.types.MainValveState;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.converters.MinuteSecConverter;

public class MainValveFields implements FieldContainer {

	@Override
	public void registerDynamicFields(final FieldRegistry registry, final ID oid) {
	}

	@Override
	public void registerFields(final FieldRegistry registry, final ID did) {
		// The device ID is passed as the "CardType" context's user object.
		registry.registerField(IDD.CONTAINER_MV, IDD.MV_CARD, new ConverterContext("CardType", did), null,
				Integer.class, true);
		registry.registerReadOnlyField(IDD.CONTAINER_MV, IDD.MV_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_MV, IDD.MV_OUT, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_MV, IDD.MV_STATE, MainValveState.class, new MainValveStateHandler());
		// Each mode field gets its own handler instance, and the two behave identically.
		registry.registerField(IDD.CONTAINER_MV, IDD.MV_MODE, MainValveMode.class, new MainValveModeHandler());
		registry.registerField(IDD.CONTAINER_MV, IDD.MV_CLOSE_MODE, MainValveMode.class, new MainValveModeHandler());
		registry.registerField(IDD.CONTAINER_MV, IDD.MV_DELAY, MinuteSecConverter.CONTEXT, new EditorContext(
				"MS_LEFT"), Long.class);
		registry.registerField(IDD.CONTAINER_MV, IDD.MV_CLOSE_DELAY, MinuteSecConverter.CONTEXT, new EditorContext(
				"MS_LEFT"), Long.class);
	}

	/**
	 * Only getValue is defined here; the inherited read-only base supplies the rest.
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
			// A non-MainValveMode value fails the cast. The encoded integer is written and the
			// single field is saved immediately.
			ifield.setValue(((MainValveMode) value).toIDD());
			new SaveFieldsAction(ifield, null).execute();
		}

		@Override
		public Object getValue(ImageField ifield) {
			return MainValveMode.fromIDD(ifield.getIntValue());
		}
	}
}

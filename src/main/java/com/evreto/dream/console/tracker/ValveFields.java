/*
 * Registers how valve fields are typed, read and edited in the tracker table for a device. The
 * dosage method gets a combo box whose choices are the dosage modes the image helper enables for
 * the device ID carried as the editor context's user object. The valve state is read-only and
 * shown as a ValveState decoded from the field's integer. Other fields are registered by plain
 * value type, and card, RTU and output are registered again with a card converter or as read-only.
 * No per-object fields are registered.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.ContextSensitiveCellEditorFactory;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.controllers.dream.types.ValveState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.HourMinuteSecHugeConverter;

import javax.swing.CellEditor;

public class ValveFields implements FieldContainer {

	class ValveDosageModelFactory implements ContextSensitiveCellEditorFactory {
		@Override
		public CellEditor create(EditorContext context) {
			// The device ID must be the context's user object; any other user object, including
			// null, throws.
			if (context.getUserObject() == null || !(context.getUserObject() instanceof ID)) {
				throw new IllegalArgumentException("invalid user object");
			}
			ImageHelper imageHelper = Context.getImageHelper();
			return new ListComboBoxCellEditor(imageHelper.getEnabledValveDosageModes((ID) context.getUserObject()),
			        ValveDosageMode.class);
		}

		@Override
		public CellEditor create() {
			// Only the context-taking create can supply the device ID, so this form always throws.
			throw new IllegalStateException("should use a context method");
		}
	}

	class ValveStateHandler extends ReadOnlyValueHandler {
		@Override
		public Object getValue(ImageField field) {
			return ValveState.fromIDD(field.getIntValue());
		}
	}

	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {

		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_DOSAGE_METHOD, ValveDosageMode.class,
		        new DreamValueHandlers.ValveDosageModeHandler(), new ValveDosageModelFactory(), new EditorContext("ValveDosageMode", did)); //$NON-NLS$

		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_NOMINAL_FLOW, Float.class);

		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_MIN_FLOW, Float.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_MAX_FLOW, Float.class);

		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_AREA, Float.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_CENTRAL_FERT_LIMITS, Float.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_LOCAL_FERT_LIMITS, Float.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_ACCUMULATION, Float.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_CENTRAL_FERT_ACC, Float.class);

		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_LOCAL_FERT_ACC, Float.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_LAST_CF_ACCUMULATION, Float.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_LAST_LF_ACCUMULATION, Float.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_CARD, Integer.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_RTU, Integer.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_OUT, Integer.class);

		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_FILL_DELAY, Long.class);
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_FACTOR, Long.class);
		// Accumulation time is shown through the hour-minute-second converter context, with no
		// editor factory given.
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_ACCUMULATION_TIME, HourMinuteSecHugeConverter.CONTEXT,
		        null, Long.class);

		registry.registerReadOnlyField(IDD.CONTAINER_VALVE, IDD.VALVE_STATE, ValveState.class, new ValveStateHandler());

		// Like the dosage editor context, the card converter context carries the device ID.
		registry.registerField(IDD.CONTAINER_VALVE, IDD.VALVE_CARD, new ConverterContext("CardType", did), null, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_VALVE, IDD.VALVE_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_VALVE, IDD.VALVE_OUT, Integer.class);
	}
}

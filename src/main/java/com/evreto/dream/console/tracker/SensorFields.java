package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.types.SensorBase;
import com.evreto.controllers.dream.types.SensorState;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.converters.YesNoConverter;

public class SensorFields implements FieldContainer
{

	public void registerDynamicFields(FieldRegistry registry, ID oid)
	{
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did)
	{
		// Sensor type
		registry.registerField(31, 100, SensorType.class, new SensorTypeHandler());

		// Sensor units
		registry.registerField(31, 101, Units.class, new SensorUnitsHandler());

		// Sensor base
		registry.registerField(31, 102, SensorBase.class, new SensorBaseHandler());

		// Sensor state
		registry.registerReadOnlyField(31, 106, SensorState.class, new SensorStateHandler());

		// Sensor value handlers
		registry.registerField(31, 103, FloatConverter.CONTEXT, null, Float.class);

		// Fields 103 to 105 share the float display converter.
		registry.registerField(31, 104, FloatConverter.CONTEXT, null, Float.class);

		registry.registerField(31, 105, FloatConverter.CONTEXT, null, Float.class);

		// DaqRate
		registry.registerField(31, 108, DaqRate.class, new DreamValueHandlers.DaqRateHandler());

		registry.registerField(31, 201, new ConverterContext("CardType", did), null, Integer.class);

		registry.registerReadOnlyField(31, 202, Integer.class);
		registry.registerReadOnlyField(31, 204, Integer.class);

		registry.registerField(31, 109, YesNoConverter.CONTEXT, null, Boolean.class);
	}

	class SensorTypeHandler implements FieldValueHandler
	{
		/**
		 * The cast fails with ClassCastException for anything but a SensorType. The write is saved
		 * at once, with no separate save step.
		 */
		public void setValue(ImageField field, Object value)
		{
			field.setValue(((SensorType) value).toIDD());
			new SaveFieldsAction(field, null).execute();
		}

		public Object getValue(ImageField field)
		{
			return SensorType.fromIDD(field.getIntValue());
		}

	}

	class SensorUnitsHandler implements FieldValueHandler
	{
		/**
		 * Units use the sensor-specific IDD code, not a general units code. The field is saved
		 * right after the write.
		 */
		public void setValue(ImageField field, Object value)
		{
			field.setValue(((Units) value).toSensorUnitsIDD());
			new SaveFieldsAction(field, null).execute();
		}

		public Object getValue(ImageField field)
		{
			return Units.fromSensorUnitsIDD(field.getIntValue());
		}
	}

	class SensorBaseHandler implements FieldValueHandler
	{
		/**
		 * The base enum is converted to its IDD code and saved at once.
		 */
		public void setValue(ImageField field, Object value)
		{
			field.setValue(((SensorBase) value).toIDD());
			new SaveFieldsAction(field, null).execute();
		}

		public Object getValue(ImageField field)
		{
			return SensorBase.fromIDD(field.getIntValue());
		}

	}

	/**
	 * Sensor state
	 */
	class SensorStateHandler extends ReadOnlyValueHandler
	{

		/**
		 * Read-only, so state edits are ignored. Only the decoded value is shown.
		 */
		public Object getValue(ImageField field)
		{
			return SensorState.fromIDD(field.getIntValue());
		}
	}

}

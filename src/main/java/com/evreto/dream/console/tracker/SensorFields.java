/*
 * Registers analog sensor fields. The editable type, units and base fields go through handlers
 * that convert between the raw integer in the ImageField and an enum, and the state is read-only.
 * Min, max and value use the float converter context, the DAQ rate a shared handler, the card the
 * "CardType" context with the device ID, and the meteo flag a yes/no converter. Each editable enum
 * handler writes the converted integer into the field and then runs a SaveFieldsAction for that
 * field, so an edit is saved as soon as it is set.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.Units;
import com.evreto.controllers.dream.idd.IDD;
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
		registry.registerField(IDD.CONTAINER_ANALOG, IDD.ANALOG_TYPE, SensorType.class, new SensorTypeHandler());

		// Sensor units
		registry.registerField(IDD.CONTAINER_ANALOG, IDD.ANALOG_UNITS, Units.class, new SensorUnitsHandler());

		// Sensor base
		registry.registerField(IDD.CONTAINER_ANALOG, IDD.ANALOG_BASE, SensorBase.class, new SensorBaseHandler());

		// Sensor state
		registry.registerReadOnlyField(IDD.CONTAINER_ANALOG, IDD.ANALOG_STATE, SensorState.class, new SensorStateHandler());

		// Sensor value handlers
		registry.registerField(IDD.CONTAINER_ANALOG, IDD.ANALOG_MIN, FloatConverter.CONTEXT, null, Float.class);

		registry.registerField(IDD.CONTAINER_ANALOG, IDD.ANALOG_MAX, FloatConverter.CONTEXT, null, Float.class);

		registry.registerField(IDD.CONTAINER_ANALOG, IDD.ANALOG_VALUE, FloatConverter.CONTEXT, null, Float.class);

		// DaqRate
		registry.registerField(IDD.CONTAINER_ANALOG, IDD.ANALOG_DAQ_RATE, DaqRate.class, new DreamValueHandlers.DaqRateHandler());

		registry.registerField(IDD.CONTAINER_ANALOG, IDD.ANALOG_CARD, new ConverterContext("CardType", did), null, Integer.class);

		registry.registerReadOnlyField(IDD.CONTAINER_ANALOG, IDD.ANALOG_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_ANALOG, IDD.ANALOG_INP, Integer.class);

		registry.registerField(IDD.CONTAINER_ANALOG, IDD.ANALOG_METEO, YesNoConverter.CONTEXT, null, Boolean.class);
	}

	/**
	 * setValue casts the incoming value to SensorType, so the editor must supply a SensorType; a
	 * null value throws NullPointerException.
	 */
	class SensorTypeHandler implements FieldValueHandler
	{
		public void setValue(ImageField field, Object value)
		{
			field.setValue(((SensorType) value).toIDD());
			// Saving after the field is updated means the action sees the converted integer rather
			// than the old value.
			new SaveFieldsAction(field, null).execute();
		}

		public Object getValue(ImageField field)
		{
			return SensorType.fromIDD(field.getIntValue());
		}

	}

	class SensorUnitsHandler implements FieldValueHandler
	{
		public void setValue(ImageField field, Object value)
		{
			// Units uses its sensor-specific conversions, toSensorUnitsIDD and fromSensorUnitsIDD,
			// which must stay paired between setValue and getValue.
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

		public Object getValue(ImageField field)
		{
			return SensorState.fromIDD(field.getIntValue());
		}
	}

}

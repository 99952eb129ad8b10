/*
 * Registers satellite container fields and installs the "SatelliteList" converter that the
 * assigned-objects field uses. The card field and the object list both carry the device ID in
 * their converter context. The list converter needs that ID to turn the raw string value into IDs
 * via IDUtils.makeIDs and then into display text via Helper. Count fields and the state are
 * read-only, the state mapped from its raw integer to a SatelliteState, and no per-object fields
 * are registered.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.SatelliteState;
import com.evreto.dream.console.utils.Helper;

public class SatelliteFields implements FieldContainer
{

	public void registerDynamicFields(FieldRegistry registry, ID oid)
	{
	}

	public void registerFields(FieldRegistry registry, ID did)
	{

		// Satellite list converter
		ObjectConverterManager.registerConverter(String.class, new SatelliteListConverter(), new ConverterContext("SatelliteList"));

		registry.registerField(IDD.CONTAINER_SATTELITE, IDD.SAT_CARD, new ConverterContext("CardType", did), null, Integer.class, true);

		// Counts
		registry.registerReadOnlyField(IDD.CONTAINER_SATTELITE, IDD.SAT_RTU, Integer.class);
		registry.registerReadOnlyField(IDD.CONTAINER_SATTELITE, IDD.SAT_OUT, Integer.class);

		// State
		registry.registerReadOnlyField(IDD.CONTAINER_SATTELITE, IDD.SAT_STATE, SatelliteState.class, new SatelliteStateHandler());

		// Assigned satellite devices
		registry.registerField(IDD.CONTAINER_SATTELITE, IDD.SAT_OBJECTS, new ConverterContext("SatelliteList", did),
				null, String.class, true);
	}

	class SatelliteStateHandler extends ReadOnlyValueHandler
	{

		public Object getValue(ImageField field)
		{
			return SatelliteState.fromIDD(field.getIntValue());
		}

	}

	class SatelliteListConverter extends OneWayConverter
	{

		public String toString(Object object, ConverterContext context)
		{
			// A missing or non-ID user object is rejected with IllegalArgumentException rather
			// than rendered without a device.
			if (context.getUserObject() != null && context.getUserObject() instanceof ID)
			{
				return Helper.ids2DisplayCsv(IDUtils.makeIDs((ID) context.getUserObject(), (String) object), false);
			} else
			{
				throw new IllegalArgumentException("Device ID is requred");
			}
		}
	}

}

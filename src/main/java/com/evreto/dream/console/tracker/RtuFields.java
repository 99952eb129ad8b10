/*
 * Registers how RTU container fields appear in the tracker. The card field uses the "CardType"
 * converter context carrying the device ID, and index and type are read-only integers. The state
 * is read-only too, turned from its raw integer into an RtuState by an inline handler, and
 * registerDynamicFields adds nothing.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.RtuState;

public class RtuFields implements FieldContainer
{

	public void registerDynamicFields(FieldRegistry registry, ID oid)
	{
	}

	public void registerFields(FieldRegistry registry, ID did)
	{

		registry.registerField(IDD.CONTAINER_RTU, IDD.RTU_CARD, new ConverterContext("CardType", did), null, Integer.class, true);

		registry.registerReadOnlyField(IDD.CONTAINER_RTU, IDD.RTU_INDEX, Integer.class);

		registry.registerReadOnlyField(IDD.CONTAINER_RTU, IDD.RTU_TYPE, Integer.class);

		registry.registerReadOnlyField(IDD.CONTAINER_RTU, IDD.RTU_STATE, RtuState.class, new ReadOnlyValueHandler()
		{

			public Object getValue(ImageField field)
			{
				return RtuState.fromIDD(field.getIntValue());
			}
		});

	}
}

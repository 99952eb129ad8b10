/*
 * Shows a valve group's valve list as display names. The converter is registered globally under
 * the ValveList context, while the field's own ValveList context carries the device ID that the
 * converter needs to turn the stored string into valve IDs and a comma-separated display string.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.dream.console.utils.Helper;

public class ValveGroupFields implements FieldContainer {

	class ValveListConverter extends OneWayConverter {

		@Override
		public String toString(Object object, ConverterContext context) {
			// Throws for any context without an ID user object, since valves cannot be resolved
			// without a device.
			if (context.getUserObject() == null || !(context.getUserObject() instanceof ID)) {
				throw new IllegalArgumentException("Device ID is requred");
			}
			return Helper.ids2DisplayCsv(IDUtils.makeIDs((ID) context.getUserObject(), (String) object), false);
		}
	}

	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		ObjectConverterManager.registerConverter(String.class, new ValveListConverter(), new ConverterContext("ValveList"));//$NON-NLS-1$
		registry.registerField(IDD.CONTAINER_GROUP, IDD.GROUP_VALVES, new ConverterContext("ValveList", did), //$NON-NLS-1$
				null, String.class, true);
	}
}

/*
 * Registers the single editable FERTSITE field, the no-fertilizer option, as a FertSiteNoFert enum
 * with a combo-box editor. Its handler writes the enum's toIDD() value into the image field and
 * runs SaveFieldsAction, and reads the stored integer back with fromIDD.
 */
package com.evreto.dream.console.tracker;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.types.FertSiteNoFert;
import com.evreto.dream.console.actions.SaveFieldsAction;

public class FertSiteFields implements FieldContainer {
	@Override
	public void registerDynamicFields(FieldRegistry registry, ID oid) {
	}

	@Override
	public void registerFields(FieldRegistry registry, ID did) {
		registry.registerField(IDD.CONTAINER_FERTSITE, IDD.FERTSITE_NO_FERT_OPT, FertSiteNoFert.class, new FertSiteNoFertHandler());
	}

	/**
	 * A non-static inner class, so each instance holds a reference to its FertSiteFields.
	 */
	class FertSiteNoFertHandler implements FieldValueHandler {
		@Override
		public void setValue(ImageField imageField, Object value) {
			imageField.setValue(((FertSiteNoFert)value).toIDD());
			new SaveFieldsAction(imageField, null).execute();
		}

		@Override
		public Object getValue(ImageField imageField) {
			return FertSiteNoFert.fromIDD(imageField.getIntValue());
		}
	}
}

/*
 * Groups FieldValueHandler implementations that map between a field's raw integer in the device
 * image and an enum-like type. For the three editable types, setValue stores the value's toIDD()
 * result and then runs SaveFieldsAction on that field; getValue decodes the stored integer with
 * the type's fromIDD.
 */
package com.evreto.dream.console.tracker;

import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.DaqRate;
import com.evreto.controllers.dream.types.FertDosageMode;
import com.evreto.controllers.dream.types.FreezeReason;
import com.evreto.controllers.dream.types.ValveDosageMode;
import com.evreto.dream.console.actions.SaveFieldsAction;

public class DreamValueHandlers {
	public static class ValveDosageModeHandler implements FieldValueHandler {
		@Override
		public void setValue(ImageField imageField, Object value) {
			// The value must be a ValveDosageMode: another type throws ClassCastException and null
			// throws NullPointerException; the same holds in the other casting handlers.
			imageField.setValue(((ValveDosageMode)value).toIDD());
			new SaveFieldsAction(imageField, null).execute();
		}

		@Override
		public Object getValue(ImageField imageField) {
			return ValveDosageMode.fromIDD(imageField.getIntValue());
		}
	}

	public static class FertDosageModeHandler implements FieldValueHandler {
		@Override
		public void setValue(ImageField imageField, Object value) {
			imageField.setValue(((FertDosageMode)value).toIDD());
			new SaveFieldsAction(imageField, null).execute();
		}

		@Override
		public Object getValue(ImageField imageField) {
			return FertDosageMode.fromIDD(imageField.getIntValue());
		}
	}

	public static class DaqRateHandler implements FieldValueHandler {
		@Override
		public void setValue(ImageField imageField, Object value) {
			imageField.setValue(((DaqRate)value).toIDD());
			new SaveFieldsAction(imageField, null).execute();
		}

		@Override
		public Object getValue(ImageField imageField) {
			return DaqRate.fromIDD(imageField.getIntValue());
		}
	}

	public static class FreezeReasonStateHandler implements FieldValueHandler {
		@Override
		public void setValue(ImageField imageField, Object value) {
		}

		@Override
		public Object getValue(ImageField imageField) {
			return FreezeReason.fromIDD(imageField.getIntValue());
		}
	}
}

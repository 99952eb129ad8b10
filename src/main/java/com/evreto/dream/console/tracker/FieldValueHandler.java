/*
 * Converts between an image field's stored value and the object shown in the editor, in both
 * directions.
 */
package com.evreto.dream.console.tracker;

import com.evreto.commons.idd.ImageField;

public interface FieldValueHandler {
	public void setValue(ImageField imageField, Object value);
	public Object getValue(ImageField imageField);
}

/*
 * Ignores every write and returns the field's raw value; subclasses override getValue to convert
 * it.
 */
package com.evreto.dream.console.tracker;

import com.evreto.commons.idd.ImageField;

public class ReadOnlyValueHandler implements FieldValueHandler
{

	public void setValue(ImageField field, Object value)
	{
	}

	public Object getValue(ImageField field)
	{
		return field.getValue();
	}

}

package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

/**
 * Base of display-only converters: subclasses turn values into text, and text is never parsed
 * back.
 */
public abstract class OneWayConverter implements ObjectConverter
{
	@Override
	public Object fromString(String string, ConverterContext context)
	{
		return null;
	}

	@Override
	public boolean supportFromString(String string, ConverterContext context)
	{
		return false;
	}

	@Override
	public boolean supportToString(Object object, ConverterContext context)
	{
		return true;
	}
}

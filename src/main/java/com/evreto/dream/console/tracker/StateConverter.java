/*
 * Renders a state value as text: null becomes an empty string, a String is shown as it is, and any
 * other object is passed to the localizer's getState.
 */
package com.evreto.dream.console.tracker;

import com.jidesoft.converter.ConverterContext;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

public class StateConverter extends OneWayConverter
{
	public static final ConverterContext CONTEXT = new ConverterContext("StateCoverter");

	private static Localizer i18n = Context.getLocalizer();

	public String toString(Object object, ConverterContext context)
	{
		if (object == null)
		{
			return "";
		}

		if (object instanceof String)
		{
			return object.toString();
		}
		return i18n.getState(object);
	}
}

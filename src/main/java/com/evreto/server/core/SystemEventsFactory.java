package com.evreto.server.core;

import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.ID;
import com.evreto.server.core.data.SystemEvent;

import java.util.List;
import java.util.Locale;

/**
 * Makes system events and renders their messages.
 */
public interface SystemEventsFactory {
	/**
	 * A new event of the type, with the severity, facility and contexts the type has on the
	 * device; null for a type the device does not know.
	 */
	SystemEvent makeEvent(ID did, SystemEventType type, long time, List<String> params);
	/**
	 * Sets the event's message in the locale and returns the event.
	 */
	SystemEvent humanize(SystemEvent event, Locale locale);
}

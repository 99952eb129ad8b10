/*
 * Stands in for the Dream server's system events factory (SystemEventsFactory at
 * /rpc/sysevents): makes events with a severity and facility told by their type, and renders
 * their messages from the type and its parameters.
 */
package com.evreto.serverstub;

import com.evreto.commons.idd.SystemEventType;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.server.core.SystemEventsFactory;
import com.evreto.server.core.data.SystemEvent;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

public class SystemEventsFactoryImpl implements SystemEventsFactory {

	@Override
	public SystemEvent makeEvent(ID did, SystemEventType type, long time, List<String> params) {
		if (type == null || type == SystemEventType.UNKNOWN)
			return null;
		String name = type.name();
		SystemEventFacility facility = name.matches(".*(FERT|EC_|PH_).*") ? SystemEventFacility.FERTILIZATION
				: name.matches(".*(FLUSH|DP_).*") ? SystemEventFacility.FILTRATION
				: name.contains("LEAK") ? SystemEventFacility.LEAKAGE
				: name.matches(".*(PROG|VALVE|CYCLE|COND|STOP|START|FLOW|PRESSURE|LINE|INTERRUPTED).*") ? SystemEventFacility.IRRIGATION
				: SystemEventFacility.SYSTEM;
		SystemEventSeverity severity = name.matches(".*(LEAK|HIGH|LOW|NO_|OVERLOAD|CONFLICT|LOOP).*") && !name.endsWith("_END")
				? SystemEventSeverity.ERROR : name.contains("FREEZE") ? SystemEventSeverity.WARNING : SystemEventSeverity.INFO;
		return new SystemEvent(did.getDeviceID().getUid(), type, time, params, severity, facility, did.getUid(), null);
	}

	/** The message is the type in words, then its parameters. */
	@Override
	public SystemEvent humanize(SystemEvent event, Locale locale) {
		String text = WordUtils.capitalizeFully(event.getType().name().replace('_', ' ').toLowerCase(locale));
		if (event.getParams() != null && !event.getParams().isEmpty())
			text += ": " + StringUtils.join(event.getParams(), ", ");
		event.setMessage(text);
		return event;
	}
}

package com.evreto.server.core.data;

import com.evreto.commons.idd.SystemEventType;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * One event a device logged. The message is empty until the event is humanized, which renders
 * the event's text with its params in a locale. Two events are equal when the same device logged
 * the same type at the same time.
 */
public class SystemEvent implements Serializable {

	private String deviceID;
	private SystemEventType type;
	private long time;
	private List<String> params;
	private SystemEventSeverity severity;
	private SystemEventFacility facility;
	private String context;
	private String subcontext;
	private String message = "";

	public SystemEvent(String deviceID, SystemEventType type, long time, List<String> params,
			SystemEventSeverity severity, SystemEventFacility facility, String context, String subcontext) {
		this.deviceID = deviceID;
		this.type = type;
		this.time = time;
		this.params = params;
		this.severity = severity;
		this.facility = facility;
		this.context = context;
		this.subcontext = subcontext;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SystemEvent))
			return false;
		SystemEvent e = (SystemEvent) o;
		return time == e.time && type == e.type && Objects.equals(deviceID, e.deviceID);
	}

	@Override
	public int hashCode() {
		return Objects.hash(deviceID, type, time);
	}

	public boolean isError() {
		return severity == SystemEventSeverity.ERROR;
	}

	public String getDeviceID() { return deviceID; }

	public SystemEventType getType() { return type; }

	public long getTime() { return time; }

	public List<String> getParams() { return params; }

	public SystemEventSeverity getSeverity() { return severity; }

	public SystemEventFacility getFacility() { return facility; }

	public String getContext() { return context; }

	public String getSubcontext() { return subcontext; }

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}

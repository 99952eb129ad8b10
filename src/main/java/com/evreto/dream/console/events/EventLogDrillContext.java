/*
 * Holds the filter for drilling into the event log: a time range, the device objects to show and a
 * context flag fixed at construction, plus severity, facility and message match set afterwards.
 */
package com.evreto.dream.console.events;

import com.jidesoft.range.TimeRange;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.server.core.DeviceObject;

import java.util.List;

public class EventLogDrillContext {
	private TimeRange timeRange = new TimeRange(0L, Long.MAX_VALUE);
	/**
	 * Severity, facility and matchMessage stay null until their setters are called.
	 */
	private SystemEventSeverity severity;
	private SystemEventFacility facility;
	private String matchMessage;
	private List<? extends DeviceObject> objects;
	private boolean context;

	/**
	 * Leaves objects null and context false.
	 */
	public EventLogDrillContext(long from, long until) {
		this.timeRange = new TimeRange(from, until);
	}

	/**
	 * The objects list is stored as given, without a copy.
	 */
	public EventLogDrillContext(long from, long until, List<? extends DeviceObject> objects, boolean context) {
		this.timeRange = new TimeRange(from, until);
		this.objects = objects;
		this.context = context;
	}

	public SystemEventSeverity getSeverity() {
		return severity;
	}

	public void setSeverity(SystemEventSeverity severity) {
		this.severity = severity;
	}

	public SystemEventFacility getFacility() {
		return facility;
	}

	public void setFacility(SystemEventFacility facility) {
		this.facility = facility;
	}

	public String getMatchMessage() {
		return matchMessage;
	}

	public void setMatchMessage(String matchMessage) {
		this.matchMessage = matchMessage;
	}

	public TimeRange getTimeRange() {
		return timeRange;
	}

	public void setTimeRange(TimeRange timeRange) {
		this.timeRange = timeRange;
	}

	public List<? extends DeviceObject> getObjects() {
		return objects;
	}

	public boolean isContext() {
		return context;
	}

}

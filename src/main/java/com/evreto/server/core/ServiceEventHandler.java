package com.evreto.server.core;

import com.evreto.server.core.events.ServiceEvent;

import java.util.List;

/**
 * Applies a batch of events the server pushed.
 */
public interface ServiceEventHandler {
	void handleServiceEvents(List<ServiceEvent> events);
}

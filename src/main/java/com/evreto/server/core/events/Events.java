package com.evreto.server.core.events;

import org.bushe.swing.event.EventBus;

/**
 * Publishes model events on the event bus, each under its topic's name.
 */
public class Events {

	public static void pulse(DeviceStateEvent event) {
		EventBus.publish(ServiceTopic.DEVICE_STATES.name(), event);
	}
}

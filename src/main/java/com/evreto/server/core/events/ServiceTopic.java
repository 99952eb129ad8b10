package com.evreto.server.core.events;

/**
 * Topics of the events the server pushes to its clients through listen().
 */
public enum ServiceTopic {
	BROADCAST_MESSAGE,
	TARGET_CONNECTION,
	TARGET_UPDATE,
	IMAGE_UPDATES,
	IMAGE_RELOADED,
	SEQUENCE_CHANGED,
	GROUP_RELOADED,
	SYSEVENTS,
	SYSEVENTLIST,
	DEVICE_STATES,
	PREFS_UPDATE
}

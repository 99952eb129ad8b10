/*
 * Names console lifecycle steps published on the LIFECYCLE topic.
 */
package com.evreto.dream.console.events;

public enum LifecycleEvent {
	INIT,
	LOGOUT,
	RECONNECT,
	SWITCH,
	EXIT
}

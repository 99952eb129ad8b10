package com.evreto.server.core;

/**
 * The kind of client application a session belongs to.
 */
public enum AppType {
	DESKTOP
}

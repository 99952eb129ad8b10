package com.evreto.commons.types;

/**
 * How often the server polls an active device session.
 */
public enum PollingRate
{
	SLOW,
	NORMAL,
	FAST
}

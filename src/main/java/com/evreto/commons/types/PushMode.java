package com.evreto.commons.types;

/**
 * Which events a user gets as push notifications on the phone.
 */
public enum PushMode
{
	NONE,
	ALARMS,
	ALL
}

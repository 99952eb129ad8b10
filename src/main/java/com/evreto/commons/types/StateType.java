package com.evreto.commons.types;

/**
 * Which state of a device a state event reports.
 */
public enum StateType
{
	COMM,
	HARDWARE
}

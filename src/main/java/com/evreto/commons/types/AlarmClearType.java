package com.evreto.commons.types;

/**
 * What a clear-alarm command removes: the one alarm, every alarm of its type, or all alarms.
 */
public enum AlarmClearType
{
	INDIVIDUAL,
	TYPE,
	ALL;

	public boolean isAll()
	{
		return this == ALL;
	}
}

package com.evreto.commons.types;

/**
 * How a program is started: not scheduled, by a list of run days, or every few days.
 */
public enum ScheduleType
{
	NONE,
	RUNLIST,
	CYCLIC;

	public static ScheduleType fromIDD(int idd)
	{
		switch (idd)
		{
			case 1: return RUNLIST;
			case 2: return CYCLIC;
			default: return NONE;
		}
	}

	public int toIDD()
	{
		return ordinal();
	}

	public boolean isRunlist()
	{
		return this == RUNLIST;
	}
}

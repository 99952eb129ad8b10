package com.evreto.commons.types;

/**
 * How a time value is shown and edited. HM values count minutes, HMS and MS values count seconds.
 */
public enum TimeFormat
{
	HM,
	HMS,
	MS;

	/**
	 * Formats a value as time since midnight, e.g. HM 125 gives "02:05" and HMS 3725 gives
	 * "01:02:05". With wrapDay the whole days are dropped, so the result reads as a time of day;
	 * without it hours go past 24 for long durations.
	 */
	public String toMidnight(int value, boolean wrapDay)
	{
		switch (this)
		{
			case HM:
				if (wrapDay) value %= 24 * 60;
				return String.format("%02d:%02d", value / 60, value % 60);
			case HMS:
				if (wrapDay) value %= 24 * 60 * 60;
				return String.format("%02d:%02d:%02d", value / 3600, value / 60 % 60, value % 60);
			default:
				return String.format("%02d:%02d", value / 60, value % 60);
		}
	}
}

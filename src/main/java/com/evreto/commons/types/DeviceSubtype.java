package com.evreto.commons.types;

/**
 * Model variant inside a device family, held in the device's subtype field. Only SAPIR has
 * variants; every other type reads UNKNOWN.
 */
public enum DeviceSubtype
{
	UNKNOWN,
	SAPIR2,
	SAPIR2_MINI;

	/**
	 * Any code not listed for the type gives UNKNOWN.
	 */
	public static DeviceSubtype fromIDD(DeviceType type, int idd)
	{
		if (type != DeviceType.SAPIR) return UNKNOWN;
		switch (idd)
		{
			case 1: return SAPIR2;
			case 2: return SAPIR2_MINI;
			default: return UNKNOWN;
		}
	}

	/**
	 * Reverse of fromIDD; UNKNOWN and other device types give 0.
	 */
	public int toIDD(DeviceType type)
	{
		if (type != DeviceType.SAPIR) return 0;
		switch (this)
		{
			case SAPIR2: return 1;
			case SAPIR2_MINI: return 2;
			default: return 0;
		}
	}

	public boolean isUnknown()
	{
		return this == UNKNOWN;
	}

	/**
	 * The name shown in place of the device type, e.g. "SAPIR2 MINI".
	 */
	public String toName()
	{
		return name().replace('_', ' ');
	}

	public boolean isSapir2Mini()
	{
		return this == SAPIR2_MINI;
	}
}

package com.evreto.commons.types;

/**
 * How often a controller logs a value (data acquisition). The IDD code is the declaration index.
 */
public enum DaqRate
{
	NONE,
	MIN_1,
	MIN_5,
	MIN_10,
	MIN_15,
	MIN_30,
	MIN_60;

	/**
	 * An out-of-range code gives NONE.
	 */
	public static DaqRate fromIDD(int idd)
	{
		DaqRate[] all = values();
		return idd >= 0 && idd < all.length ? all[idd] : NONE;
	}

	public int toIDD()
	{
		return ordinal();
	}
}

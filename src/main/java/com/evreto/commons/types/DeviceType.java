package com.evreto.commons.types;

/**
 * Controller families. IDUtils.makeDeviceID takes the ordinal, so new constants go at the end.
 */
public enum DeviceType
{
	UNKNOWN,
	DREAM,
	OASIS,
	AGROTAL,
	F110,
	BTF1,
	SAPIR;

	public boolean isDream()
	{
		return this == DREAM;
	}

	public boolean isSapir()
	{
		return this == SAPIR;
	}

	/**
	 * SAPIR shares the DREAM image layout, IDD tables and events.
	 */
	public boolean isDreamOrSapir()
	{
		return isDream() || isSapir();
	}

	public boolean isOasis()
	{
		return this == OASIS;
	}

	public boolean isAgrotal()
	{
		return this == AGROTAL;
	}

	/**
	 * F110 and BTF1 are the two filtration controllers.
	 */
	public boolean isFiltron()
	{
		return this == F110 || this == BTF1;
	}
}

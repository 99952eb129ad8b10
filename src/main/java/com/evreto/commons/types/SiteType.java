/*
 * Classifies a site's source; DAVIS and PESSL count as weather sources.
 */
package com.evreto.commons.types;

public enum SiteType
{
	USER,
	DAVIS,
	PESSL,
	VIRTUAL;
	
	public static SiteType fromString(String type)
	{
		try
		{
			// valueOf needs the exact upper-case name; null or unknown text falls to USER.
			return SiteType.valueOf(type);
		}
		catch (Exception e)
		{
			return USER;
		}
	}
	
	public boolean isWeather()
	{
		return !isUser() && !isVirtual();
	}
	
	public boolean isUser()
	{
		return this == USER;
	}
	
	public boolean isDavis()
	{
		return this == DAVIS;
	}
	
	public boolean isPessl()
	{
		return this == PESSL;
	}
	
	public boolean isVirtual()
	{
		return this == VIRTUAL;
	}
}

/*
 * Enumerates four validation scopes, with shortcuts testing for ALL and NOTHING.
 */
package com.evreto.commons.types;

public enum ValidationMode
{
	ALL,
	NEW,
	MODIFIED,
	NOTHING;

	public boolean isAll()
	{
		return this == ALL;
	}

	public boolean isNothing()
	{
		return this == NOTHING;
	}
	
}

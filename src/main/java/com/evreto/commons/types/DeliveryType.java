package com.evreto.commons.types;

/**
 * How a scheduled report reaches its users.
 */
public enum DeliveryType
{
	NONE,
	EMAIL,
	UPLOAD
}

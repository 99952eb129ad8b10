package com.evreto.commons.types;

/**
 * The parts of a valve's planned irrigation: the whole water dosage, water after fertilizing, and
 * water before central, local, special and special-additional fertilizing.
 */
public enum DosageType
{
	WATER,
	WA,
	WBC,
	WBL,
	WBS,
	WBSA
}

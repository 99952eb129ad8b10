package com.evreto.commons.types;

/**
 * File format of an exported report.
 */
public enum DataFormat
{
	UNKNOWN,
	EXCEL,
	CSV
}
